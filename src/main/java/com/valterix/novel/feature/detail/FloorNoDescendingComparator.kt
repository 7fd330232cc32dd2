/*
 * Orders post replies by floorNoValue descending, swapping the arguments so the highest floor
 * comes first.
 */
package com.valterix.novel.feature.detail

internal class FloorNoDescendingComparator :
    Comparator<PostReplyContent> {
    override fun compare(
        a: PostReplyContent,
        b: PostReplyContent,
    ): Int = compareValues(b.floorNoValue, a.floorNoValue)
}
