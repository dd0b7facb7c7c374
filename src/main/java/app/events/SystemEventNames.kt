package app.events

/**
 * Names of the SDK's system events by their number, as the exit worker asks for them. 9 is
 * "App Exit"; an unknown number gives "", which no catalogue holds, so nothing is sent.
 */
object SystemEventNames {
    fun nameOf(number: Int): String = when (number) {
        9 -> "App Exit"
        else -> ""
    }
}
