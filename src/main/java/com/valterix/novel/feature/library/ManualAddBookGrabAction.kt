/*
 * Wraps a call to grab as a no-argument function, so it can be passed wherever a () -> Unit is
 * expected. The constructor captures a coroutine scope, the repository and six MutableState
 * holders, and each invocation passes all of them on.
 */
package com.valterix.novel.feature.library

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.LinkPreview
import kotlinx.coroutines.CoroutineScope

internal class ManualAddBookGrabAction(
    private val scope: CoroutineScope,
    private val grabbingState: MutableState<Boolean>,
    private val grabErrorState: MutableState<String?>,
    private val bookRepository: BookRepository,
    private val linkTextState: MutableState<String>,
    private val genreIndexState: MutableState<Int>,
    private val submitErrorState: MutableState<String?>,
    private val grabbedState: MutableState<LinkPreview?>,
) : () -> Unit {
    override fun invoke() {
        // The arguments reach grab by position, so their order here must match grab's parameter
        // list. The holders themselves are passed, so grab sees whatever values they hold at the
        // time of the call.
        grab(
            scope, grabbingState, grabErrorState, bookRepository,
            linkTextState, genreIndexState, submitErrorState, grabbedState,
        )
    }
}
