/*
 * Builds the notification feature's route strings: the constants are patterns with braced
 * placeholders, and the functions fill those placeholders with concrete values.
 */
package com.valterix.novel.feature.notification

/** Navigation destinations owned by the notification feature. */
object NotificationRoutes {
    const val HOME = "notification/home"

    const val POST_DETAIL = "notification/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}"
    const val BOOK_DETAIL = "notification/book/{bookId}?source={source}"

    const val ARG_FOCUS_FLOOR = "focusFloor"

    const val ARG_POST_ID = "postId"

    const val ARG_BOOK_ID = "bookId"

    const val ARG_FOCUS = "focus"

    const val ARG_SOURCE = "source"

    /**
     * A null focus id or floor becomes an empty query value, so postDetail("7", "inbox") gives
     * "notification/post/7?source=inbox&focus=&focusFloor=".
     */
    fun postDetail(postId: String, source: String, focusReplyId: String? = null, focusFloorNo: Int? = null): String =
        "notification/post/$postId?source=$source&focus=${focusReplyId.orEmpty()}&focusFloor=${focusFloorNo?.toString().orEmpty()}"

    fun bookDetail(bookId: String, source: String): String = "notification/book/$bookId?source=$source"

    /**
     * Keeps only the path part of BOOK_DETAIL, so no source is sent; bookComments("5", "c1") gives
     * "notification/book/5/comments?title=&focus=c1".
     */
    fun bookComments(bookId: String, commentId: String): String = BOOK_DETAIL.substringBefore("?")
        .replace("{bookId}", bookId) + "/comments?title=&focus=$commentId"
}
