/*
 * Orders post replies by floorNoValue ascending, the same order FloorNoCompareComparator gives.
 */
package com.valterix.novel.feature.detail

internal class FloorNoSortComparator : Comparator<PostReplyContent> {
    override fun compare(a: PostReplyContent, b: PostReplyContent): Int = compareValues(a.floorNoValue, b.floorNoValue)
}
