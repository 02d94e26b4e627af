package app.coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(

    @JvmField val element: Element, @JvmField val left: CoroutineContext

) : CoroutineContext, Serializable {

    override fun minusKey(key: Key<*>): CoroutineContext {

        // When this element answers the key, dropping it leaves exactly the left side, so the rest
        // of the chain is not searched.
        element[key]?.let { return left }

        val newLeft = left.minusKey(key)

        return when {

            // Returning the same instance when nothing was removed lets callers detect a no-op by
            // identity.
            newLeft === left -> this

            // A chain of one element collapses to the bare element instead of wrapping it with an
            // empty left side.
            newLeft === EmptyCoroutineContext -> element

            else -> CombinedContext(element, newLeft)

        }

    }

    override fun <E : Element> get(key: Key<E>): E? {

        var cur = this

        // Walks the left spine iteratively, so lookup depth does not grow the call stack with
        // chain length.
        while (true) {

            cur.element[key]?.let { return it }

            val next = cur.left

            if (next is CombinedContext) {

                cur = next

            } else {

                return next[key]

            }

        }

    }

    /**
     * Folds the left side first, so elements are visited from oldest to newest.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =

        operation(left.fold(initial, operation), element)

    override fun plus(context: CoroutineContext): CoroutineContext {

        if (context === EmptyCoroutineContext) return this

        // Each incoming element first removes any element with the same key, so the right-hand
        // context wins and the added element ends up outermost.
        return context.fold(

            this

        ) { acc: CoroutineContext, element: Element ->

            val removed = acc.minusKey(element.key)

            if (removed === EmptyCoroutineContext) element

            else CombinedContext(element, removed)

        }

    }

    /**
     * Equal sizes plus one-way containment imply the same set of keyed elements, whatever the
     * nesting order.
     */
    override fun equals(other: Any?): Boolean = this === other || other is CombinedContext && other.size() == size() && other.contains(

        this

    )

    // Number of elements in the chain; a combined context holds at least two.
    private fun size(): Int {

        var cur = this

        // Counting starts at two because this node holds one element and its left side holds at
        // least one.
        var size = 2

        while (true) {

            cur = cur.left as? CombinedContext ?: return size

            size++

        }

    }

    // Whether every element of the given context is also found in this one.
    private fun contains(context: CombinedContext): Boolean {

        var cur = context

        while (true) {

            if (get(cur.element.key) != cur.element) return false

            val next = cur.left

            if (next !is CombinedContext) {

                // The end of a chain is always a single element, never the empty context, since
                // minusKey and plus collapse empty sides away.
                next as Element

                return get(next.key) == next

            }

            cur = next

        }

    }

    /**
     * Summing is order-independent, so contexts that compare equal with different nesting still
     * hash alike.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String = "[" + fold(

        ""

    ) { acc: String, element: Element ->

        if (acc.isEmpty()) "$element" else acc + ", " + element

    } + "]"

}
