package com.valterix.novel.feature.booklist

private object BooklistPickerNullKey : (Any?) -> Nothing? {
    /**
     * Gives null for every item, whatever is passed.
     */
    override fun invoke(item: Any?): Nothing? = null
}
