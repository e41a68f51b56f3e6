/*
 * Keeps a count of used slots in size and stores its data in the untyped items field, whose real
 * type depends on which constructor ran. Each method casts items to what it needs: add, contains
 * and removeAt read a LongArray, insertEntry an EntryList, and hasMore an ArrayList. A caller must
 * only use the methods that match how items was set, or the cast throws ClassCastException.
 */
package app.collections

import containers.EntryList
import entries.EntryDefaults
import entries.FloatEntry
import records.Entry

class LongList {
    /**
     * Number of slots in use; in the LongArray methods only indices below size hold live values.
     */
    var size = 0
    var items: Any? = null

    constructor(size: Int, items: Array<Any?>) {
        this.size = size
        this.items = items
    }

    constructor(entry: Entry, size: Int) {
        this.items = entry
        this.size = size
    }

    constructor(size: Int, item: ListItem) {
        this.size = size
        items = arrayOf(item)
    }

    /**
     * Starts with size 300 over an empty EntryList, so only insertEntry and hasMore fit this form.
     */
    constructor() {
        size = 300
        items = EntryList()
    }

    /**
     * Leaves the defaults, size 0 and items null, so any method that casts items fails until items
     * is assigned.
     */
    constructor(unused: Int)

    /**
     * Appends value only if it is not already among the first size values, so duplicates are
     * dropped.
     */
    fun add(value: Long) {
        if (value !in this) {
            val values = items as LongArray
            // When full, capacity grows to the larger of size + 1 and double the length: length 4
            // with size 4 becomes 8, and length 0 becomes 1.
            if (size >= values.size) {
                items = values.copyOf(maxOf(size + 1, values.size * 2))
            }
            (items as LongArray)[size] = value
            // The new value sits at index size, so raising size makes contains and removeAt see
            // it.
            if (size >= this.size) this.size++
        }
    }

    fun insertEntry(value: Float?, index: Int): FloatEntry {
        val entry = FloatEntry(value, EntryDefaults.defaultValue)
        (items as EntryList).insert(index, entry)
        return entry
    }

    /**
     * Linear scan over the live prefix only; stale values past size are never matched.
     */
    operator fun contains(value: Long): Boolean {
        for (i in 0..<size) {
            if ((items as LongArray)[i] == value) return true
        }
        return false
    }

    fun hasMore(): Boolean = size < (items as ArrayList<*>).size

    /**
     * Shifts later values one slot left over the removed one; an index at or past size does
     * nothing.
     */
    fun removeAt(index: Int) {
        if (index < size) {
            val values = items as LongArray
            for (i in index..<size - 1) {
                values[i] = values[i + 1]
            }
            // The last old slot keeps its value, e.g. [a,b,c] with removeAt(0) leaves [b,c,c] with
            // size 2.
            size--
        }
    }
}
