/*
 * Waits 260 milliseconds, then asks the composer's focus requester for focus, ignoring any
 * exception it throws.
 */
package com.valterix.novel.feature.detail

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.focusComposerAfterDelay(
    composerFocus: FocusRequester,
) {
    delay(260)
    runCatching { composerFocus.requestFocus() }
}
