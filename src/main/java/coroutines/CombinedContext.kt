/*
 * Implements an immutable coroutine context as a left-leaning chain: each node holds one element
 * and points to an older context, which ends in a single element. Lookups walk from the newest
 * element inward, fold visits from the innermost outward, and equality ignores order by comparing
 * sizes and membership.
 */
package coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// A context built as a chain: a left part plus one element on the right.
class CombinedContext(
    private val element: kotlin.coroutines.CoroutineContext.Element,
    private val left: kotlin.coroutines.CoroutineContext
) : kotlin.coroutines.CoroutineContext, java.io.Serializable {

    override fun <E : CoroutineContext.Element> get(key: kotlin.coroutines.CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // The newest element is checked first, so it wins if two share a key.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: kotlin.coroutines.CoroutineContext.Key<*>): kotlin.coroutines.CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            // For a chain A then B, removing A's key leaves EmptyCoroutineContext on the left, so
            // B is returned alone instead of a one-element node.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    private fun size(): Int {
        var cur = this
        // Starts at 2 because the last node counts both its element and its non-chain left; for
        // example, CombinedContext(C, CombinedContext(B, A)) gives 3.
        var result = 2
        while (true) {
            val next = cur.left
            if (next !is CombinedContext) return result
            cur = next
            result++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean =
        get(element.key) == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left is cast to Element, relying on chains ending in a single
                // element rather than an empty context.
                return contains(next as CoroutineContext.Element)
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" +
            fold("") { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" } +
            "]"

    // Serializes the chain as a flat array of its elements.
    private fun writeReplace(): Any {
        val n = size()
        val elements = arrayOfNulls<kotlin.coroutines.CoroutineContext>(n)
        var index = 0
        fold(Unit) { _, element -> elements[index++] = element }
        // Guards that fold visited exactly size() elements.
        check(index == n)
        @Suppress("UNCHECKED_CAST")
        return SerializedContext(elements as Array<kotlin.coroutines.CoroutineContext>)
    }
}
