package com.valterix.novel.feature.profile

import androidx.compose.foundation.lazy.grid.d
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.z

/**
 * Works like AchievementGridItemContent1 but uses different integer keys and tag strings. A tap
 * stores the cell's group in picked.
 */
class AchievementGridItemContent2(private val items: List<Any?>, private val picked: z<AchievementGroup?>) :
    (d, Int, g, Int) -> Unit {
    override operator fun invoke(scope: d, index: Int, composer: g, changed: Int) {
        var dirty = changed
        i.h(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        if ((changed and 6) == 0) {
            dirty = dirty or
                (if (composer.U(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or
                (if (composer.i(index)) 32 else 16)
        }
        // Skips the cell when neither the scope nor the index changed.
        if (composer.C((dirty and 147) != 146, dirty and 1)) {
            if (i.e()) {
                i.l(-1117249557, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
            }
            // items must hold only AchievementGroup values, or this cast throws.
            val group = items[index] as AchievementGroup
            composer.V(1175803660)
            i.h(composer, "CN(group)*188@7807L18,188@7790L35:AchievementsScreen.kt#ytd1n4")
            i.j(composer, 869213670, "CC(remember):AchievementsScreen.kt#9igjgp")
            val invalid = composer.l(group)
            var cached = composer.g()
            // A new callback is stored when invalid is true or nothing is stored yet. This keeps
            // its captured group in step with the current cell.
            if (invalid || cached == g.a_4.a()) {
                cached = { picked.value = group }
                composer.L(cached)
            }
            val onClick = cached as () -> Unit
            i.i(composer)
            GroupCell(group, onClick, composer, 0)
            composer.J()
            if (i.e()) {
                i.k()
            }
        } else {
            composer.z()
        }
    }
}
