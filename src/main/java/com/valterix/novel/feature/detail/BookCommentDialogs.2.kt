package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These texts are used directly rather than from string resources, so any translation has to be
 * done by hand here.
 */
@Composable private fun pointsAmountLabel() = Text("积分数量")
/**
 * The RowScope receiver means this can only be called inside a Row, such as a button's content
 * slot.
 */
@Composable private fun RowScope.cancelButtonLabel() = Text("取消")
@Composable private fun RowScope.confirmTipButtonLabel() = Text("确认打赏")

@Composable private fun RowScope.closeButtonLabel() = Text("关闭")
@Composable private fun RowScope.tipButtonLabel() = Text("我要打赏")

@Composable private fun deleteCommentLabel() = Text("删除这条内容")
@Composable private fun RowScope.deleteButtonLabel() = Text("删除")

@Composable private fun RowScope.cancelLabel() = Text("取消")
@Composable private fun orFillReasonLabel() = Text("或填写理由")
