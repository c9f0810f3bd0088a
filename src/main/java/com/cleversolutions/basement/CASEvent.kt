package com.cleversolutions.basement

import android.util.Log

/**
 * A list of listeners kept as linked nodes. A removed node keeps its link to the next one, so a
 * walk that saved the next node goes on when a listener removes itself.
 */
class CASEvent<T> {

    class Node<T>(val value: T) {
        @Volatile
        var next: Node<T>? = null
    }

    /**
     * Volatile, so invoke and isEmpty can read the chain without the lock.
     */
    @Volatile
    var root: Node<T>? = null
        private set

    @Synchronized
    fun add(listener: T) {
        val node = Node(listener)
        var last = root ?: run {
            root = node
            return
        }
        // Walks to the tail, so listeners run in the order added. Each add costs a walk of the
        // list.
        while (true) last = last.next ?: break
        last.next = node
    }

    @Synchronized
    fun remove(listener: T) {
        var prev: Node<T>? = null
        var node = root
        while (node != null) {
            // Removes only the first equal node, so a listener added twice needs two removes.
            if (node.value == listener) {
                // The removed node keeps its next link, so a walk holding it goes on.
                if (prev == null) root = node.next else prev.next = node.next
                return
            }
            prev = node
            node = node.next
        }
    }

    @Synchronized
    fun clear() {
        // A running invoke goes on through the old chain.
        root = null
    }

    fun isEmpty(): Boolean = root == null

    /**
     * Calls each listener; one that throws is logged and the rest are still called.
     */
    fun invoke(action: (T) -> Unit) {
        var node = root
        while (node != null) {
            // next is saved before the call, so a listener that removes itself does not stop the
            // walk. One added during the walk is reached, since it goes at the tail.
            val next = node.next
            try {
                action(node.value)
            } catch (e: Throwable) {
                // A throwing listener is logged, and the walk goes on to the saved next node.
                Log.e("CAS", "Catched SafeEvent", e)
            }
            node = next
        }
    }
}
