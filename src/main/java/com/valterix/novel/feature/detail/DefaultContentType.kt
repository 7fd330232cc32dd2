package com.valterix.novel.feature.detail

/** Default content type for list items: always null. */
internal object DefaultContentType : (Any) -> Any? {
    /**
     * Ignores the item, so every item shares one content type.
     */
    override fun invoke(item: Any) = null
}
