/*
 * Shows a short message centred in a full-width box that fades in, stays for a set time, then
 * fades out and reports dismissal. A keyed effect copies the incoming text into local state, shows
 * the card, waits, hides it and then calls onDismiss. The card draws the copied text, not the
 * parameter. The same non-blank text staying in place does not show the toast again; the caller
 * must change or clear it.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelElevation
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.delay

/**
 * Default display time of 2 seconds, measured from when a non-blank text arrives.
 */
const val CENTER_TOAST_DURATION_MS: Long = 2_000L

/**
 * Caps the card width, so longer messages wrap onto more lines.
 */
private val TOAST_MAX_WIDTH = 280.dp

/**
 * 居中吐司：在容器中居中显示，durationMillis 后自动消失并回调 onDismiss。
 */
@Composable
fun CenterToast(
    text: String?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    durationMillis: Long = CENTER_TOAST_DURATION_MS,
) {
    // Held apart from text so the card keeps its last words while fading out after text turns
    // null.
    var shownText by remember { mutableStateOf("") }
    var visible by remember { mutableStateOf(false) }
    // Changing text or durationMillis cancels the running wait and restarts it. A new message
    // arriving 1.5 s in gets a full 2 s of its own.
    LaunchedEffect(text, durationMillis) {
        // Null or blank text hides the toast at once and does not call onDismiss.
        if (text.isNullOrBlank()) {
            visible = false
            return@LaunchedEffect
        }
        shownText = text
        visible = true
        delay(durationMillis)
        visible = false
        // Reached only after the full delay; a restart cancelled by a key change skips this call.
        onDismiss()
    }
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
            CenterToastCard(shownText)
        }
    }
}

/**
 * Dark, semi-transparent rounded card with centred white text.
 */
@Composable
private fun CenterToastCard(text: String) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color(0xCC000000),
        contentColor = Color.White,
        shadowElevation = NovelElevation.E3,
    ) {
        Text(
            text = text,
            modifier = Modifier
                .widthIn(max = TOAST_MAX_WIDTH)
                .padding(horizontal = NovelSpacing.S5, vertical = NovelSpacing.S3),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun CenterToastPreview() {
    NovelTheme {
        CenterToast(text = "Preview", onDismiss = {})
    }
}
