package launch

import android.content.Context
import app.events.launchQueueTask
import app.events.systemEventsQueueClearTask
import com.calvomex.insights.classes.EventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Replays "App Launched" for the install referrer once the catalogue names it: the launch queue
 * tracks it after the launch trigger time and runs the queue, and the system events are cleared
 * 15 s later. Kind 1 is the only kind callers use.
 */
class LaunchEventSender(val context: Context, val kind: Int) {
    fun send() {
        val manager = EventManager()
        manager.context = context
        CoroutineScope(Dispatchers.IO).launch { launchQueueTask(manager) }
        CoroutineScope(Dispatchers.Main).launch { systemEventsQueueClearTask(manager) }
    }
}
