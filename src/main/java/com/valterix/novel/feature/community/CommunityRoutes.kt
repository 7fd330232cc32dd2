package com.valterix.novel.feature.community

/** Detail routes inside the community tab; they match the patterns AppNavHost registers there. */
object CommunityRoutes {
    /** The focus keys are always present and empty, matching the post detail pattern. */
    fun postDetail(postId: String, source: String) = "community/post/$postId?source=$source&focus=&focusFloor="

    fun bookDetail(bookId: String, source: String) = "community/book/$bookId?source=$source"
}
