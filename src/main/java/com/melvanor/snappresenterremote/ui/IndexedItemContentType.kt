package com.melvanor.snappresenterremote.ui

// Every item has a null content type; the item is still looked up by index
class IndexedItemContentType<Item>(
    private val items: List<Item>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The value is discarded; reading it only makes an out-of-range index throw.
        items[index]
        return null
    }
}
