package tracking

/**
 * System events ("Mobile App Installed", "App Launched") waiting to be sent, one per name. Until
 * the SDK's setup is complete they stay queued; EventManager.processQueue then runs them, and
 * later ones run at once. From a start until the queue is cleared, 15 s later, a name is taken
 * once, so the several tasks of one start that track the same event send it once.
 */
object EventTracker {
    private val queue = LinkedHashMap<String, Function0<*>>()
    private val tracked = HashSet<String>()
    private var starting = false

    /**
     * Set when setup is complete, so that the catalogue can name the events.
     */
    @Volatile
    @JvmField
    var ready = false

    fun track(name: String, action: Function0<*>) {
        synchronized(queue) {
            if (starting && !tracked.add(name)) return
            if (!ready) {
                queue[name] = action
                return
            }
        }
        action()
    }

    /**
     * A start of the SDK begins; its system events are each taken once until the next clear.
     */
    fun startWindow() {
        synchronized(queue) { starting = true }
    }

    fun clear() {
        synchronized(queue) {
            queue.clear()
            tracked.clear()
            starting = false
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
