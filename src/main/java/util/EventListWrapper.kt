package util

import com.calvomex.insights.networkservices.requests.Event

/**
 * Wraps one event as the event list of a request.
 */
object EventListWrapper {
    @JvmStatic
    fun wrap(event: Event): List<Event> = listOf(event)
}
