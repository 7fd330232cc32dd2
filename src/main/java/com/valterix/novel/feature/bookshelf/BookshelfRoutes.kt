/*
 * Holds the bookshelf navigation route patterns and the builders that fill their placeholders.
 * Each builder's output must keep matching its pattern.
 */
package com.valterix.novel.feature.bookshelf

object BookshelfRoutes {
    const val HOME = "bookshelf/home"
    const val ARG_SOURCE = "source"
    const val ARG_BOOK_ID = "bookId"
    const val BOOK_DETAIL = "bookshelf/book/{bookId}?source={source}"
    const val POST_DETAIL = "bookshelf/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}"
    fun bookDetail(bookId: String, source: String) = "bookshelf/book/$bookId?source=$source"
    /**
     * Null focus arguments become empty strings, so the focus and focusFloor query keys are always
     * present.
     */
    fun postDetail(
        postId: String,
        source: String,
        focusReplyId: String? = null,
        focusFloorNo: Int? = null,
    ) = "bookshelf/post/$postId?source=$source&focus=${focusReplyId.orEmpty()}" +
        "&focusFloor=${focusFloorNo?.toString().orEmpty()}"
}
