package com.valterix.novel.feature.booklist

import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.k0
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.material3.p0
import androidx.compose.material3.t
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.internal.b
import androidx.compose.runtime.s0
import androidx.compose.ui.h
import androidx.compose.ui.node.f
import androidx.compose.ui.unit.l

import com.valterix.novel.core.ui.components.StateViewsKt

import kotlin.jvm.functions.a
import kotlin.jvm.functions.c
import kotlin.jvm.functions.d

internal object `ComposableSingletons$BooklistScreensKt` {
  /**
   * The key passed to b.c matches the number in the property name. Names with an underscore carry
   * a negative key, for example lambda$_403065174 uses -403065174. Keep the two in step when
   * editing.
   */
  internal val `lambda$472326619`: d<i0, g, Int, Unit> = b.c(
      472326619, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C340@13671L10:BooklistScreens.kt#7gwq9s")
    // The body is skipped only when dirty and 0x11 equals 0x10. For example, 0x10 gives 0 and
    // falls to composer.z(), while 0x00 gives 0x10 and 0x11 gives 0x01, and both of those run.
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          472326619, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$472326619.<anonymous> (BooklistScreens.kt:340)"
          )
      // Label "新建" (New).
      p0.b(
          "新建", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$888234942`: d<i0, g, Int, Unit> = b.c(
      888234942, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C673@28406L11,673@28373L51:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          888234942, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$888234942.<anonymous> (BooklistScreens.kt:673)"
          )
      // Label "管理" (Manage). It is the only label here whose third argument comes from
      // t.a.a(composer, t.b).b().
      p0.b(
          "管理", null as h?,
          t.a.a(composer, t.b).b(), 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131066
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$1171600947`: d<androidx.compose.foundation.lazy.b, g, Int, Unit> = b.c(
      1171600947, false
      ) { it: androidx.compose.foundation.lazy.b, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C873@38892L246:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          1171600947, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$1171600947.<anonymous> (BooklistScreens.kt:873)"
          )
      // Empty-state title "No comments yet", with the hint "Say something below".
      StateViewsKt.EmptyView(
          "还没有评论", k0.d(h.a, 0.0f, 1, null), "在下面说点什么", null, null, composer, 438, 24
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<androidx.compose.foundation.lazy.b, g, Int, Unit>

  internal val `lambda$484972363`: d<i0, g, Int, Unit> = b.c(
      484972363, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1061@49073L10:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          484972363, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$484972363.<anonymous> (BooklistScreens.kt:1061)"
          )
      // "取消" (Cancel) also appears at 145, 167, 255 and 385. Each copy is a separate entry with
      // its own key, so editing one leaves the others as they are.
      p0.b(
          "取消", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$1800852657`: c<g, Int, Unit> = b.c(
      1800852657, false
      ) { composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1070@49386L15:BooklistScreens.kt#7gwq9s")
    // Same test on the two low bits: only dirty and 0x3 equal to 2 takes the else branch.
    if (composer.C((dirty and 0x3 xor 0x2) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          1800852657, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$1800852657.<anonymous> (BooklistScreens.kt:1070)"
          )
      // Label "移动到其他书单" (Move to another booklist).
      p0.b(
          "移动到其他书单", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as c<g, Int, Unit>

  internal val `lambda$_403065174`: d<i0, g, Int, Unit> = b.c(
      -403065174, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1138@53700L10:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          -403065174, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda$-403065174.<anonymous> (BooklistScreens.kt:1138)"
          )
      p0.b(
          "取消", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$_673094445`: d<i0, g, Int, Unit> = b.c(
      -673094445, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1243@59217L10:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          -673094445, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda$-673094445.<anonymous> (BooklistScreens.kt:1243)"
          )
      p0.b(
          "取消", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$255952472`: c<g, Int, Unit> = b.c(
      255952472, false
      ) { composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1175@55355L12:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x3 xor 0x2) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          255952472, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$255952472.<anonymous> (BooklistScreens.kt:1175)"
          )
      // Label "管理书单" (Manage booklists).
      p0.b(
          "管理书单", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as c<g, Int, Unit>

  internal val `lambda$_371555874`: c<g, Int, Unit> = b.c(
      -371555874, false
      ) { composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1299@61957L15:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x3 xor 0x2) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          -371555874, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda$-371555874.<anonymous> (BooklistScreens.kt:1299)"
          )
      // Prompt "删除这条评论？" (Delete this comment?).
      p0.b(
          "删除这条评论？", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as c<g, Int, Unit>

  internal val `lambda$1067927639`: d<i0, g, Int, Unit> = b.c(
      1067927639, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1377@66434L10:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          1067927639, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$1067927639.<anonymous> (BooklistScreens.kt:1377)"
          )
      // Label "删除" (Delete).
      p0.b(
          "删除", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$1931697753`: d<i0, g, Int, Unit> = b.c(
      1931697753, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C1384@66754L10:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          1931697753, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$1931697753.<anonymous> (BooklistScreens.kt:1384)"
          )
      p0.b(
          "取消", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$_1038330358`: d<androidx.compose.foundation.lazy.b, g, Int, Unit> = b.c(
      -1038330358, false
      ) { it: androidx.compose.foundation.lazy.b, composer: g, changed: Int ->
    i.h(composer, "C2165@97437L334:BooklistScreens.kt#7gwq9s")
    var dirty: Int = changed
    // Only when both bits of mask 6 are clear is dirty filled in from it: 4 if composer.U(it) is
    // true, else 2. After this step exactly one of the two bits is set, which the check below
    // depends on.
    if (dirty and 6 == 0) {
      dirty = dirty or if (composer.U(it)) 4 else 2
    }
    // The body is skipped only when dirty and 0x13 equals 0x12. With changed = 0x10, U false gives
    // 0x12 and the else branch runs. U true gives 0x14, the xor leaves 0x02, and the body runs.
    if (composer.C((dirty and 0x13 xor 0x12) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          -1038330358, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda$-1038330358.<anonymous> (BooklistScreens.kt:2165)"
          )
      // Inlined Box layout node that hosts the empty view
      val boxModifier = androidx.compose.foundation.lazy.b.d(it, h.a, 0.0f, 1, null)
      i.j(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
      val measurePolicy = m.c(androidx.compose.ui.b.a.n(), false)
      i.j(composer, -1159599143, "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
      // Computed once, before any node work, so the same value is both compared and stored at 302
      // to 307.
      val compositeKeyHash: Int = e.b(composer, 0).hashCode()
      val localMap: androidx.compose.runtime.m = composer.G()
      val modifier = androidx.compose.ui.g.c(composer, boxModifier)
      val factory: a<f> = f.d.a()
      i.j(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
      if (!(composer.v() is androidx.compose.runtime.a)) e.d()
      composer.s()
      // composer.m() chooses between x(factory) and I(). The s0.b updates below run after either
      // path.
      if (composer.m()) composer.x(factory)
      else composer.I()
      val node: g = s0.a(composer)
      s0.b(
          node, measurePolicy, f.d.c()
          )
      s0.b(
          node, localMap, f.d.e()
          )
      val setCompositeKeyHash: c<g, Int, Unit> = f.d.b()
      // node.m() forces both writes. Otherwise they are skipped when the stored value already
      // equals compositeKeyHash. Objects.equals returns false for a null stored value against the
      // Int, so the writes run in that case.
      if (node.m() || !java.util.Objects.equals(
              node.g(), compositeKeyHash
              )
      ) {
        node.L(compositeKeyHash)
        node.b(compositeKeyHash, setCompositeKeyHash)
      }
      s0.b(
          node, modifier, f.d.d()
          )
      i.j(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
      val boxScope: n = androidx.compose.foundation.layout.o.a
      i.j(composer, -516491373, "C2166@97505L236:BooklistScreens.kt#7gwq9s")
      // Empty-state title "No one has saved a booklist this round yet", with the hint "The more a
      // booklist is saved, the higher it ranks".
      StateViewsKt.EmptyView(
          "这期还没有人收藏书单", k0.d(h.a, 0.0f, 1, null), "书单被收藏得越多，排名越靠前", null, null, composer, 438, 24
          )
      // These five i.i calls match the i.j calls at 314, 312, 289, 284 and 282, in reverse order.
      // S() sits between the inner two and the outer three, pairing with s() at 291. Adding or
      // dropping one on either side shifts every later pairing.
      i.i(composer)
      i.i(composer)
      composer.S()
      i.i(composer)
      i.i(composer)
      i.i(composer)
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<androidx.compose.foundation.lazy.b, g, Int, Unit>

  internal val `lambda$1721807155`: d<i0, g, Int, Unit> = b.c(
      1721807155, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C2243@100647L32:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          1721807155, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda\$1721807155.<anonymous> (BooklistScreens.kt:2243)"
          )
      // Label "查看全部 ›" (View all ›). It is the only label here that passes l.d(12) as its fourth
      // argument.
      p0.b(
          "查看全部 ›", null as h?,
          0, l.d(12), null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 3078, 0, 131062
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>

  internal val `lambda$_770172555`: c<g, Int, Unit> = b.c(
      -770172555, false
      ) { composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C2362@105371L12:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x3 xor 0x2) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          -770172555, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda$-770172555.<anonymous> (BooklistScreens.kt:2362)"
          )
      // Label "插入书单" (Insert booklist).
      p0.b(
          "插入书单", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as c<g, Int, Unit>

  internal val `lambda$_1548033766`: d<i0, g, Int, Unit> = b.c(
      -1548033766, false
      ) { it: i0, composer: g, changed: Int ->
    val dirty: Int = changed
    i.h(composer, "C2418@107837L10:BooklistScreens.kt#7gwq9s")
    if (composer.C((dirty and 0x11 xor 0x10) != 0,
            dirty and 0x1)) {
      if (i.e()) i.l(
          -1548033766, dirty, -1,
          "com.valterix.novel.feature.booklist.ComposableSingletons\$BooklistScreensKt.lambda$-1548033766.<anonymous> (BooklistScreens.kt:2418)"
          )
      p0.b(
          "取消", null as h?,
          0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070
          )
      if (i.e()) i.k()
    } else {
      composer.z()
    }
  } as d<i0, g, Int, Unit>
}
