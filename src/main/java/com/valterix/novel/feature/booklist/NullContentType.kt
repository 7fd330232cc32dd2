package com.valterix.novel.feature.booklist

/** Default content type: every item maps to null. */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item reports the same null type, so no item is told apart by type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
