package com.valterix.novel.feature.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * This is placeholder text only, so it never becomes the field's value.
 */
@Composable private fun replyPlaceholder() = Text("说点什么…")
