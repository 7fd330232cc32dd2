package com.valterix.novel.feature.notification

import com.valterix.novel.core.data.model.AppNotification

class ItemKeyLookup(
    private val key: (AppNotification) -> Any,
    private val items: List<AppNotification>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; keys must be unique.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
