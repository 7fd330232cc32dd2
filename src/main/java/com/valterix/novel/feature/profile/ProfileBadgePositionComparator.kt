/*
 * Orders profile badges by their badgeOrder value; badges with equal orders compare as equal.
 */
package com.valterix.novel.feature.profile

import com.valterix.novel.core.data.model.ProfileBadge

import java.util.Comparator

/** 主页徽章渲染顺序：按 [ProfileBadge.badgeOrder] 升序排列。 */
internal class ProfileBadgePositionComparator : Comparator<ProfileBadge> {
    override fun compare(a: ProfileBadge, b: ProfileBadge): Int = a.badgeOrder.compareTo(b.badgeOrder)
}
