package E8

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector behind ViewHolder's mapped flow: each value goes through transform, and the result
 * on to collector. kind is kept as the caller gives it.
 */
class n_2(
    private val collector: FlowCollector<Any?>,
    private val transform: suspend (Any?) -> Any?,
    kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = collector.emit(transform(value))
}
