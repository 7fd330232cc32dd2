package com.valterix.novel.core.ui.components

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Selectable text block.
 *
 * The surrounding text toolbar is wrapped in a [ClearingTextToolbar] that can
 * request the selection to be cleared; the request bumps a selection epoch
 * after a short delay, which re-keys the selection container and so drops
 * the current selection.
 */
@Composable
fun SelectableText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
) {
    var selectionEpoch by remember { mutableIntStateOf(0) }
    val parentToolbar = LocalTextToolbar.current
    val scope = rememberCoroutineScope()
    // Remembered per scope, so this lambda stays the same object across recompositions, and so
    // does the toolbar built from it.
    val clearLater: () -> Unit = remember(scope) {
        {
            scope.launch {
                // The epoch bump runs 120 ms later in a coroutine, not inside the toolbar's own
                // callback.
                delay(120L)
                selectionEpoch++
            }
            Unit
        }
    }
    val clearingToolbar = remember(parentToolbar) {
        ClearingTextToolbar(parentToolbar, clearLater)
    }

    // Only this subtree sees the clearing toolbar. Text elsewhere keeps the parent toolbar.
    CompositionLocalProvider(LocalTextToolbar provides clearingToolbar) {
        // A new epoch discards this subtree, including the SelectionContainer's selection state,
        // and rebuilds it with nothing selected.
        key(selectionEpoch) {
            SelectionContainer {
                Text(
                    text = text,
                    modifier = modifier,
                    color = color,
                    style = style,
                )
            }
        }
    }
}

/**
 * Shows [parent]'s menu, but a copy also calls [onClear] afterwards, so the copied selection is
 * dropped once the text is on the clipboard.
 */
class ClearingTextToolbar(
    private val parent: TextToolbar,
    private val onClear: () -> Unit,
) : TextToolbar {
    override val status: TextToolbarStatus
        get() = parent.status

    override fun hide() = parent.hide()

    override fun showMenu(
        rect: Rect,
        onCopyRequested: (() -> Unit)?,
        onPasteRequested: (() -> Unit)?,
        onCutRequested: (() -> Unit)?,
        onSelectAllRequested: (() -> Unit)?,
    ) = parent.showMenu(rect, onCopyRequested?.thenClear(), onPasteRequested, onCutRequested, onSelectAllRequested)

    override fun showMenu(
        rect: Rect,
        onCopyRequested: (() -> Unit)?,
        onPasteRequested: (() -> Unit)?,
        onCutRequested: (() -> Unit)?,
        onSelectAllRequested: (() -> Unit)?,
        onAutofillRequested: (() -> Unit)?,
    ) = parent.showMenu(
        rect,
        onCopyRequested?.thenClear(),
        onPasteRequested,
        onCutRequested,
        onSelectAllRequested,
        onAutofillRequested,
    )

    private fun (() -> Unit).thenClear(): () -> Unit = {
        this()
        onClear()
    }
}
