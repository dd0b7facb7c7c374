package coroutines

import kotlin.coroutines.CoroutineContext

// The serial form of a CombinedContext: its elements, oldest first. Reading it back rebuilds the
// chain in the same order.
class SerializedContext(private val elements: Array<CoroutineContext>) : java.io.Serializable {
    private fun readResolve(): Any =
        elements.reduce { left, element -> CombinedContext(element as CoroutineContext.Element, left) }
}
