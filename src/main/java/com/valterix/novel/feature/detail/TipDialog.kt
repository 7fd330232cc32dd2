package com.valterix.novel.feature.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun tipReasonOptionalLabel() = Text("打赏理由（选填）")
/**
 * The 20-character cap is only displayed here; this function does not enforce it.
 */
@Composable private fun tipReasonLimitHint() = Text("说点什么…最多 20 字")
