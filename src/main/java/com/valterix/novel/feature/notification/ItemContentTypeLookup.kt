package com.valterix.novel.feature.notification

import com.valterix.novel.core.data.model.AppNotification

class ItemContentTypeLookup(
    private val contentType: (AppNotification) -> Any?,
    private val items: List<AppNotification>,
) : (Int) -> Any? {
    /**
     * Same index rule as items; rows with equal types share reusable slots.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
