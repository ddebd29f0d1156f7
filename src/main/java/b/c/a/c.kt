/*
 * Turns a collection into an array even when its reported size differs from what its iterator
 * yields. Both functions size the array from size, copy one element at a time, trim with
 * Arrays.copyOf when the iterator ends early, and grow the array by about half when elements keep
 * coming. The one-argument form returns an Object array. The two-argument form fills the caller's
 * array when it is large enough, and otherwise allocates one with the caller's component type.
 */
@file:JvmName("c")

package b.c.a

import java.util.Arrays

/**
 * Shared zero-length result for empty collections, so those calls allocate nothing.
 */
private val a = arrayOfNulls<Any>(0)

fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return a
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return a
    }
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i] = iterator.next()
        val count = i + 1
        // A full array means either the copy is complete or size reported too few elements and the
        // array must grow.
        if (count >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection has more elements than reported: grow by half, capped just below Int.MAX_VALUE
            var newSize = (count * 3 + 1).ushr(1)
            // For example, count 10 gives 31 ushr 1 = 15. If count * 3 + 1 overflows Int, the
            // result is not above count, so the size is pinned at 2147483645. An array already
            // that full throws OutOfMemoryError.
            if (newSize <= count) {
                if (count >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // The iterator yielded fewer elements than size reported, so only the copied elements
            // are kept.
            return Arrays.copyOf(result, count)
        }
        i = count
    }
}

/**
 * Follows the Collection.toArray(T[]) pattern, and a null target array throws
 * NullPointerException.
 */
fun a(collection: Collection<*>, options: Array<Any?>?): Array<Any?> {
    if (options == null) {
        throw NullPointerException()
    }
    val size = collection.size
    if (size == 0) {
        return if (options.isNotEmpty()) {
            // For an empty collection the caller's array comes back with its first slot nulled to
            // mark the end.
            options[0] = null
            options
        } else {
            options
        }
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return if (options.isNotEmpty()) {
            options[0] = null
            options
        } else {
            options
        }
    }
    var result = if (size <= options.size) {
        options
    } else {
        // The caller's array is too small, so a new one of the reported size is created
        // reflectively with the same component type.
        java.lang.reflect.Array.newInstance(options.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i] = iterator.next()
        val count = i + 1
        if (count >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection has more elements than reported: grow by half, capped just below Int.MAX_VALUE
            var newSize = (count * 3 + 1).ushr(1)
            if (newSize <= count) {
                if (count >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            if (result === options) {
                // Null-terminate when the caller's array was filled in place
                options[count] = null
                return options
            }
            // A freshly allocated or grown array is trimmed to the copied count instead.
            return Arrays.copyOf(result, count)
        }
        i = count
    }
}
