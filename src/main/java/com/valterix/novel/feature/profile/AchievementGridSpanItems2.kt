package com.valterix.novel.feature.profile

import androidx.compose.foundation.lazy.grid.b
import androidx.compose.foundation.lazy.grid.e

/**
 * Applies span to the item at the index, so the index must be within items.
 */
class AchievementGridSpanItems2(private val span: (e, Any?) -> b, private val items: List<Any?>) :
    (e, Int) -> b {
    override operator fun invoke(scope: e, index: Int): b = span(scope, items[index])
}
