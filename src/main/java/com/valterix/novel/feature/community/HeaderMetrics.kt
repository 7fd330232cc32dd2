package com.valterix.novel.feature.community

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/** The measured height of the collapsing community header, in pixels. */
internal class HeaderMetrics {
    var heightPx by mutableFloatStateOf(0f)
}
