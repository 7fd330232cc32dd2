package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun reportReasonRequiredLabel() = Text("请填写举报理由")
/**
 * The RowScope receivers limit these labels to Row content such as buttons.
 */
@Composable private fun RowScope.submitLabel() = Text("提交")
@Composable private fun RowScope.cancelLabelPost() = Text("取消")
