package com.valterix.novel.feature.notification

/** `items` 的默认 `contentType`：对任何条目都返回 null。 */
object NoItemContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type, so any slot can be reused for any
     * item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
