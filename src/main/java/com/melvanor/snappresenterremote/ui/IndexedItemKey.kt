package com.melvanor.snappresenterremote.ui

// Maps a list index to the item key produced by the given key function
class IndexedItemKey<Item>(
    private val key: (index: Int, item: Item) -> Any,
    private val items: List<Item>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
