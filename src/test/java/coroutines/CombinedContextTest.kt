/*
 * Checks the project's CombinedContext chain against the standard CoroutineContext built with
 * plus: element lookup, fold order, minusKey, toString, and a round trip through Java
 * serialization that must keep equality and hash code. First and Second are small serializable
 * elements, each acting as its own key through its companion object, so the test controls both
 * keys and values.
 */
package coroutines

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CombinedContextTest {
    data class First(val value: Int) : CoroutineContext.Element, java.io.Serializable {
        override val key get() = Key
        companion object Key : CoroutineContext.Key<First>
    }

    data class Second(val value: Int) : CoroutineContext.Element, java.io.Serializable {
        override val key get() = Key
        companion object Key : CoroutineContext.Key<Second>
    }

    private fun elements(context: CoroutineContext) = context.fold(listOf<CoroutineContext.Element>()) { acc, e -> acc + e }

    @Test
    fun findsFoldsAndRemovesLikeTheStandardContext() {
        val name = CoroutineName("n")
        // Built so First is deepest and name outermost, the order in which plus adds them for
        // standard, which the fold and toString checks rely on.
        val chain = CombinedContext(name, CombinedContext(Second(2), First(1)))
        val standard = First(1) + Second(2) + name

        assertEquals(elements(standard), elements(chain))
        assertEquals(standard[Second], chain[Second])
        assertEquals(name, chain[CoroutineName])
        assertNull(CombinedContext(Second(2), First(1))[CoroutineName])
        assertEquals(elements(standard.minusKey(Second)), elements(chain.minusKey(Second)))
        assertEquals(CombinedContext(name, First(1)), chain.minusKey(Second))
        // Removing one of two elements yields the remaining element itself, not a one-element
        // chain.
        assertEquals(First(1), CombinedContext(Second(2), First(1)).minusKey(Second))
        // Job is not in the chain, so removing its key gives back an equal chain.
        assertEquals(chain, chain.minusKey(kotlinx.coroutines.Job))
        assertEquals("[First(value=1), Second(value=2), CoroutineName(n)]", chain.toString())
    }

    @Test
    fun serializesAsItsElementsAndReadsBackAnEqualChain() {
        val chain = CombinedContext(Second(2), First(1))
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(chain) }
        val read = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() }

        assertEquals(chain, read)
        assertEquals(chain.hashCode(), read.hashCode())
    }
}
