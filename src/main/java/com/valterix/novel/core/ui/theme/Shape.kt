package com.valterix.novel.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Book covers: slightly rounded corners. */
val NovelCoverShape = RoundedCornerShape(6.dp)

/** Fully rounded ends (pills, search fields). */
val NovelFullShape = RoundedCornerShape(percent = 50)

val novelDialogShape = RoundedCornerShape(16.dp)
