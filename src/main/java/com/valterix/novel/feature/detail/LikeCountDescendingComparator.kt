/*
 * Orders post replies by likeCount descending, most liked first, by swapping the compared
 * arguments.
 */
package com.valterix.novel.feature.detail

internal class LikeCountDescendingComparator :
    Comparator<PostReplyContent> {
    override fun compare(
        a: PostReplyContent,
        b: PostReplyContent,
    ): Int = compareValues(b.likeCount, a.likeCount)
}
