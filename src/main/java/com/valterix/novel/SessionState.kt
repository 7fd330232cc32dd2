package com.valterix.novel

import com.valterix.novel.core.data.model.UserMe

/** Who is using the app: nobody signed in, or the account [LoggedIn.me]. */
sealed interface SessionState {
    data object Guest : SessionState

    data class LoggedIn(val me: UserMe) : SessionState
}
