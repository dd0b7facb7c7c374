package app.model

/**
 * An event as the host app records it: its name and its properties as name-value pairs.
 */
data class EventModel(val eventName: String, val payload: List<Pair<String, Any?>> = emptyList()) {
    val properties: Map<String, Any?>
        get() = payload.toMap()
}
