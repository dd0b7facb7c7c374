package coroutines

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector behind ViewHolder's mapped flow: each value goes through transform, and the result
 * on to collector; kind is not used.
 */
class MappingCollector(
    private val collector: FlowCollector<Any?>,
    private val transform: suspend (Any?) -> Any?,
    kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = collector.emit(transform(value))
}
