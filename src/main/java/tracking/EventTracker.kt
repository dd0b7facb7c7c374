package tracking

/**
 * System events ("Mobile App Installed", "App Launched") waiting to be sent, one per name. Until
 * the SDK's setup is complete they stay queued; EventManager.processQueue then runs them, and
 * later ones run at once. A name is taken once until the queue is cleared, 15 s after a start, so
 * the several tasks of one start that track the same event send it once.
 */
object EventTracker {
    private val queue = LinkedHashMap<String, Function0<*>>()
    private val tracked = HashSet<String>()

    /**
     * Set when setup is complete, so that the catalogue can name the events.
     */
    @Volatile
    @JvmField
    var ready = false

    fun track(name: String, action: Function0<*>) {
        synchronized(queue) {
            if (!tracked.add(name)) return
            if (!ready) {
                queue[name] = action
                return
            }
        }
        action()
    }

    fun clear() {
        synchronized(queue) {
            queue.clear()
            tracked.clear()
        }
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
