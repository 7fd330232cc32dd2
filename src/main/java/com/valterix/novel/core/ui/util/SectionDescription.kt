package com.valterix.novel.core.ui.util

import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.model.CommunitySection

/**
 * The section's description: its community's own text from [communities] when it has one,
 * otherwise the fixed line for the section (also while [communities] is still null).
 */
fun sectionDescription(section: CommunitySection, communities: List<Community>?): String =
    communities?.firstOrNull { it.section == section }?.description?.takeIf { it.isNotBlank() }
        ?: when (section) {
            CommunitySection.BIANBAI -> "变身百合+纯百的讨论区"
            CommunitySection.BIANJIA -> "变身嫁人讨论区"
            CommunitySection.BIANDAN -> "男人和女人都只会影响拔刀的速度"
            CommunitySection.SHUIQU -> "不限题材的综合讨论与站务闲聊"
        }
