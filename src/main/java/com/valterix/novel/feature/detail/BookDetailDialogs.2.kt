package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Can only be called in RowScope, such as a button's content slot.
 */
@Composable private fun RowScope.outlinedCancelButtonLabel() = Text("取消")
