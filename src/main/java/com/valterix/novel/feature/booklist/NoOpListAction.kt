package com.valterix.novel.feature.booklist

/**
 * Ignores both the list and the index; usable wherever a callback is required.
 */
internal object NoOpListAction : (List<String>, Int) -> Unit {
    override fun invoke(list: List<String>, i: Int) {}
}
