package com.valterix.novel.feature.detail

import androidx.compose.runtime.Composable

/**
 * Its body is Unit, so calling it draws nothing.
 */
@Composable private fun CommentPartsPlaceholder() = Unit
