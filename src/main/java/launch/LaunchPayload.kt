package launch

import android.app.Activity
import app.events.InstallEventTask

/**
 * The action the lifecycle callbacks track as "App Launched" after a gap since the last launch:
 * InstallEventTask's role of the same kind (5 posts "App Launched"), with the resumed activity as
 * its context.
 */
class LaunchPayload(kind: Int, activity: Activity) : Function0<Any?> by InstallEventTask(activity, kind)
