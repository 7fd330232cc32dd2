/*
 * Keeps two composable lambdas, each built once in init by b.c under a fixed integer key and
 * stored in a property only this object can set. The first takes padding and lays out a full-size
 * box with that padding, showing LoadingView with a fixed Chinese loading message. The second
 * shows a fixed hint text asking for a community introduction of at most 50 characters, with line
 * breaks allowed. Both lambdas read their changed bits to choose between emitting content and
 * calling it.z().
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.layout.e0
import androidx.compose.foundation.layout.f0
import androidx.compose.foundation.layout.k0
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.material3.p0
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.internal.b
import androidx.compose.runtime.s0
import androidx.compose.ui.h
import androidx.compose.ui.node.f

import com.valterix.novel.core.ui.components.LoadingView

internal object EditCommunityProfileScreenSingletons {
  /**
   * It is assigned in init, which runs on first access to the object, so outside readers always
   * find it set.
   */
  internal lateinit var `lambda$391255778`: Function3<f0, g, Int, Unit>
    private set

  internal lateinit var `lambda$101687500`: Function2<g, Int, Unit>
    private set

  init {
    `lambda$391255778` = b.c(391255778, false,
        { innerPadding: f0, it: g, changed: Int ->
          var dirty = changed
          i.h(it, "CN(innerPadding)85@3457L253:EditCommunityProfileScreen.kt#5lim0g")
          // Only when the low two bits of changed are zero does dirty take 4 or 2 from
          // it.U(innerPadding); otherwise the caller's bits stand.
          if ((dirty and 6) == 0) {
            dirty = dirty or (if (it.U(innerPadding)) 4 else 2)
          }
          // The mask 0x13 keeps bits 1, 2 and 16. Dirty 18 (16 + 2) passes false to it.C, while 20
          // (16 + 4) passes true.
          if (it.C((dirty and 0x13) != 18, dirty and 1)) {
            if (i.e()) {
              i.l(391255778, dirty, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$EditCommunityProfileScreenKt.lambda\$391255778.<anonymous> (EditCommunityProfileScreen.kt:85)")
            }
            // Centered Box holding the loading view, in its inlined layout form
            val modifier = e0.h(k0.d(h.a_4, 0.0f, 1, null), innerPadding)
            val alignment = androidx.compose.ui.b.a_4.d()
            i.j(it, 1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
            val measurePolicy = m.c(alignment, false)
            i.j(it, -1159599143, "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
            // Compared with updater.g() at the check below.
            val compositeKeyHash = e.b(it, 0).hashCode()
            val localMap = it.G()
            val materialized = androidx.compose.ui.g.c(it, modifier)
            val factory = f.d_2.a()
            i.j(it, -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (it.v() !is androidx.compose.runtime.a) {
              e.d()
            }
            it.s()
            // it.x(factory) runs when it.m() holds, and it.I() runs otherwise.
            if (it.m()) {
              it.x(factory)
            } else {
              it.I()
            }
            val updater = s0.a(it)
            s0.b(updater, measurePolicy, f.d_2.c())
            s0.b(updater, localMap, f.d_2.e())
            val setCompositeKeyHash = f.d_2.b()
            // The hash is written only if updater.m() is true or the stored value differs; an
            // unchanged hash means no write.
            if (updater.m() || updater.g() != compositeKeyHash) {
              updater.L(compositeKeyHash)
              updater.b(compositeKeyHash, setCompositeKeyHash)
            }
            s0.b(updater, materialized, f.d_2.d())
            i.j(it, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            val boxScope = androidx.compose.foundation.layout.o.a as n
            i.j(it, -1208337031, "C91@3662L34:EditCommunityProfileScreen.kt#5lim0g")
            LoadingView(null, "正在加载版块资料…", 0.0f, it, 48, 5)
            // These five i.i calls match the five i.j calls above in reverse order, with it.S()
            // after the second one.
            i.i(it)
            i.i(it)
            it.S()
            i.i(it)
            i.i(it)
            i.i(it)
            // The same i.e() test that guarded i.l at the start.
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function3<f0, g, Int, Unit>
    // With no other parameter, the test uses mask 3: changed 2 passes false, while 0, 1 or 3 pass
    // true.
    `lambda$101687500` = b.c(101687500, false,
        { it: g, changed: Int ->
          i.h(it, "C192@7627L47:EditCommunityProfileScreen.kt#5lim0g")
          if (it.C((changed and 3) != 2, changed and 1)) {
            if (i.e()) {
              i.l(101687500, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$EditCommunityProfileScreenKt.lambda\$101687500.<anonymous> (EditCommunityProfileScreen.kt:192)")
            }
            // Only the text is supplied; every other argument is a zero, null or false literal.
            p0.b("介绍一下这个版块（最多 50 字，可换行）", null, 0L, 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, null, it, 0, 0, 131070)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function2<g, Int, Unit>
  }
}
