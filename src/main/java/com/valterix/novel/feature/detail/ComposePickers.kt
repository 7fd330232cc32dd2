package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * clip comes before background so the colour is painted inside the 8dp rounded corners. Swapping
 * them would give square corners.
 */
@Composable private fun pickerBackgroundBox() = Box(
    Modifier
        .fillMaxSize()
        .clip(RoundedCornerShape(8.dp))
        .background(NovelTheme.extended.bgSurface3)
)
@Composable private fun bookLabel() = Text("推书")
@Composable private fun bookNameOrAuthorHint() = Text("输入书名或作者")
@Composable private fun fillRecommendReasonLabel() = Text("填写推荐理由（必填）")
@Composable private fun RowScope.pickerCloseLabel() = Text("关闭")
