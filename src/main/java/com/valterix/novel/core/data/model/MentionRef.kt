package com.valterix.novel.core.data.model

/** An @mention in a text: the nickname as written and the user it points to. */
data class MentionRef(
    val nickname: String,
    val userId: String,
)
