package com.valterix.novel.feature.discover

/** Detail routes inside the discover tab; they match the patterns AppNavHost registers there. */
object DiscoverRoutes {
    fun bookDetail(bookId: String, source: String) = "discover/book/$bookId?source=$source"

    /** The focus keys are always present and empty, matching the post detail pattern. */
    fun postDetail(postId: String, source: String) = "discover/post/$postId?source=$source&focus=&focusFloor="
}
