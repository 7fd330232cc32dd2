package com.valterix.novel.feature.profile

import android.net.Uri

object UserHistoryRoutes {
    const val HOME = "profile/history?publicId={publicId}&nickname={nickname}"
    const val ARG_PUBLIC_ID = "publicId"
    const val ARG_NICKNAME = "nickname"

    /**
     * Null nickname becomes an empty value, never the text "null"; the value is URL-encoded.
     */
    fun of(publicId: String, nickname: String?): String =
        "profile/history?publicId=$publicId&nickname=${Uri.encode(nickname ?: "")}"
}
