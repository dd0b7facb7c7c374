package tracking

/**
 * System events ("Mobile App Installed", "App Launched") waiting to be sent, one per name. Until
 * the SDK's setup is complete they stay queued; EventManager.processQueue then runs them, and
 * later ones run at once.
 */
object EventTracker {
    private val queue = LinkedHashMap<String, Function0<*>>()

    /**
     * Set when setup is complete, so that the catalogue can name the events.
     */
    @Volatile
    @JvmField
    var ready = false

    fun track(name: String, action: Function0<*>) {
        if (ready) {
            action()
            return
        }
        synchronized(queue) { queue[name] = action }
    }

    fun clear() {
        synchronized(queue) { queue.clear() }
    }

    /**
     * Takes every queued event out of the queue.
     */
    fun drain(): List<Function0<*>> = synchronized(queue) {
        val actions = queue.values.toList()
        queue.clear()
        actions
    }
}
