package unnamed

import android.graphics.Bitmap
import java.util.ArrayDeque

/* Glide 4.16 keeps its bitmap-pool pieces (LruPoolStrategy, Poolable, BaseKeyPool, GroupedLinkedMap)
   package-private, so AttributeStrategy builds on these small ones. */

/** How a bitmap pool keys, stores, finds and evicts bitmaps. */
interface PoolStrategy {
    fun getKey(width: Int, height: Int, config: Bitmap.Config?): String
    fun getSize(bitmap: Bitmap): Int
    fun put(bitmap: Bitmap)
    fun get(width: Int, height: Int, config: Bitmap.Config?): Bitmap?
    fun keyOf(bitmap: Bitmap): String
    fun removeLast(): Bitmap?
}

/** A pooled object that can hand itself back to its pool. */
interface Poolable {
    fun offer()
}

/** Keeps up to 20 free keys for reuse. */
abstract class BaseKeyPool<T : Poolable> {
    private val keys = ArrayDeque<T>()

    abstract fun create(): T

    fun get(): T = keys.poll() ?: create()

    fun offer(key: T) {
        // A key beyond the 20th is dropped, and get() creates a new one when the queue is empty.
        if (keys.size < 20) keys.offer(key)
    }
}

/**
 * Values grouped by key. A get takes the newest value of its group and makes the group the most
 * recently used; removeLast takes from the least recently used group. Keys not kept by the map go back
 * to their pool.
 */
class GroupedMap<K : Poolable, V> {
    /**
     * Access order is on, so every groups[key] read moves that group to the end. Iteration
     * therefore starts at the least recently used group.
     */
    private val groups = LinkedHashMap<K, ArrayList<V>>(16, 0.75f, true)

    fun put(key: K, value: V) {
        val group = groups[key]
        if (group == null) {
            groups[key] = arrayListOf(value)
        } else {
            // The map already holds an equal key, so this one is not stored and goes back to its
            // pool.
            key.offer()
            group.add(value)
        }
    }

    fun get(key: K): V? {
        val value = groups[key]?.removeLastOrNull()
        // The lookup key is never stored, so it always goes back to the pool, even when its group
        // is missing or empty.
        key.offer()
        return value
    }

    fun removeLast(): V? {
        val iterator = groups.entries.iterator()
        while (iterator.hasNext()) {
            val (key, group) = iterator.next()
            val value = group.removeLastOrNull()
            // get() can leave a group empty. Such groups are dropped here as the loop passes them,
            // and the loop moves on to the next group.
            if (group.isEmpty()) {
                iterator.remove()
                key.offer()
            }
            if (value != null) return value
        }
        return null
    }

    override fun toString() = groups.entries.joinToString(", ", "GroupedMap( ", " )") { "{${it.key}:${it.value.size}}" }
}
