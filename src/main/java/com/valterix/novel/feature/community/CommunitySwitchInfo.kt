package com.valterix.novel.feature.community

/** A section's fixed name and one-line description in the community switch sheet. */
internal data class CommunitySwitchInfo(
    val name: String,
    val description: String,
)
