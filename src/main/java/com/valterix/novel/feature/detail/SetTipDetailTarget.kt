/*
 * Handler that stores its captured comment in the tip-detail target state; it never clears that
 * state.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.BookComment

internal class SetTipDetailTarget(
    private val comment: BookComment,
    private val tipDetailTarget: MutableState<BookComment?>,
) : () -> Unit {
    override fun invoke() { tipDetailTarget.value = comment }
}
