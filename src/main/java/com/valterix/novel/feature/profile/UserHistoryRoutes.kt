package com.valterix.novel.feature.profile

object UserHistoryRoutes {
    const val HOME = "profile/history?publicId={publicId}&nickname={nickname}"
    const val ARG_PUBLIC_ID = "publicId"
    const val ARG_NICKNAME = "nickname"

    /**
     * Null nickname becomes an empty value, never the text "null".
     */
    fun of(publicId: String, nickname: String?): String =
        "profile/history?publicId=$publicId&nickname=${nickname ?: ""}"
}
