/*
 * Orders post replies by floorNoValue ascending, so the lowest floor comes first.
 */
package com.valterix.novel.feature.detail

internal class FloorNoCompareComparator :
    Comparator<PostReplyContent> {
    override fun compare(
        a: PostReplyContent,
        b: PostReplyContent,
    ): Int = compareValues(a.floorNoValue, b.floorNoValue)
}
