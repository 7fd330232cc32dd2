package com.valterix.novel.core.ui.state

import com.valterix.novel.core.data.ApiErrorCode

/** What a page shows for a loaded result: its data, a sign-in prompt, or an error. */
sealed class PageState<out T> {
    data class Success<out T>(val data: T, val isDemo: Boolean = false) : PageState<T>()
    data class NeedAuth(val code: ApiErrorCode, val message: String) : PageState<Nothing>()
    data class Error(val code: ApiErrorCode, val message: String) : PageState<Nothing>()
}
