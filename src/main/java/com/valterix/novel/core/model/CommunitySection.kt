package com.valterix.novel.core.model

/**
 * The four community sections. Stored in preferences by [name], so renaming a constant drops
 * earlier saved choices.
 */
enum class CommunitySection(val label: String) {
    BIANBAI("变百"),
    BIANJIA("变嫁"),
    BIANDAN("变单"),
    SHUIQU("水区"),
    ;

    companion object {
        /** The sections offered on first start; the water section is not a book genre. */
        val INTEREST_OPTIONS: List<CommunitySection> = listOf(BIANBAI, BIANJIA, BIANDAN)
    }
}
