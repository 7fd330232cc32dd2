package com.valterix.novel.feature.community

import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.k0
import androidx.compose.material.icons.a
import androidx.compose.material.icons.filled.d0
import androidx.compose.material3.p0
import androidx.compose.material3.r
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.internal.b
import androidx.compose.ui.h

import com.valterix.novel.core.ui.theme.NovelDimens

/**
 * Each field holds one composable lambda that captures nothing. Each is built once in init, so
 * every composition reuses the same instance instead of allocating a new lambda.
 */
internal object `ComposableSingletons$CommunityScreenKt` {
  /**
   * Assigned only in init, which runs on first access to the object, so a read never sees an
   * uninitialized value.
   */
  internal lateinit var `lambda$_1450755387`: Function2<g, Int, Unit>
    private set

  internal lateinit var `lambda$96372526`: Function2<g, Int, Unit>
    private set

  internal lateinit var `lambda$_1918704393`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$_1526249838`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$1772740681`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$_266722806`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$513248165`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$1011804967`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$_902977940`: Function2<g, Int, Unit>
    private set

  internal lateinit var `lambda$_653699539`: Function2<g, Int, Unit>
    private set

  internal lateinit var `lambda$_2116210044`: Function3<i0, g, Int, Unit>
    private set

  internal lateinit var `lambda$2003044701`: Function2<g, Int, Unit>
    private set

  private fun cancelLabel(
    textButtonScope: i0,
    it: g,
    changed: Int,
  ) {
    i.h(it, "C1283@53006L10:CommunityScreen.kt#5lim0g")
    // In three-argument lambdas the flags are masked with 0x11. When the result equals 16, the
    // body is skipped and it.z() runs instead of emitting the label again.
    if (it.C((changed and 0x11) != 16, changed and 1)) {
      // Trace markers are written only while i.e() is true. The key given to i.l must equal the
      // key passed to b.c for the same field in init.
      if (i.e()) {
        i.l(-1918704393, changed, -1,
            "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-1918704393.<anonymous> (CommunityScreen.kt:1283)")
      }
      // The final 131070 is 0x1FFFE: bits 1 to 16 are set and bit 0 is clear. It marks every
      // argument after the literal text as defaulted, which is why they are all null or zero.
      p0.b("取消", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
          it, 6, 0, 131070)
      if (i.e()) {
        i.k()
      }
    } else {
      it.z()
    }
  }

  private fun moveLabel(
    textButtonScope: i0,
    it: g,
    changed: Int,
  ) {
    i.h(it, "C1300@53833L10:CommunityScreen.kt#5lim0g")
    if (it.C((changed and 0x11) != 16, changed and 1)) {
      if (i.e()) {
        i.l(-266722806, changed, -1,
            "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-266722806.<anonymous> (CommunityScreen.kt:1300)")
      }
      p0.b("移帖", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
          it, 6, 0, 131070)
      if (i.e()) {
        i.k()
      }
    } else {
      it.z()
    }
  }

  /**
   * This lambda has no scope parameter, so it masks with 3 and compares to 2, rather than using
   * 0x11 and 16.
   */
  private fun featureDialogText(it: g, changed: Int) {
    i.h(it, "C1309@54057L17:CommunityScreen.kt#5lim0g")
    if (it.C((changed and 3) != 2, changed and 1)) {
      if (i.e()) {
        i.l(-653699539, changed, -1,
            "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-653699539.<anonymous> (CommunityScreen.kt:1309)")
      }
      p0.b("请选择要执行的操作", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
          null, null, it, 6, 0, 131070)
      if (i.e()) {
        i.k()
      }
    } else {
      it.z()
    }
  }

  private fun featureDialogTitle(it: g, changed: Int) {
    i.h(it, "C1308@54022L10:CommunityScreen.kt#5lim0g")
    if (it.C((changed and 3) != 2, changed and 1)) {
      if (i.e()) {
        i.l(-902977940, changed, -1,
            "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-902977940.<anonymous> (CommunityScreen.kt:1308)")
      }
      // This is the same text as the 1772740681 and 513248165 buttons. It stays a separate entry
      // because it is a two-argument lambda with no scope parameter.
      p0.b("加精", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
          it, 6, 0, 131070)
      if (i.e()) {
        i.k()
      }
    } else {
      it.z()
    }
  }

  private fun unfeatureLabel(
    textButtonScope: i0,
    it: g,
    changed: Int,
  ) {
    i.h(it, "C1324@54576L12:CommunityScreen.kt#5lim0g")
    if (it.C((changed and 0x11) != 16, changed and 1)) {
      if (i.e()) {
        i.l(1011804967, changed, -1,
            "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$1011804967.<anonymous> (CommunityScreen.kt:1324)")
      }
      p0.b("取消加精", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          null, it, 6, 0, 131070)
      if (i.e()) {
        i.k()
      }
    } else {
      it.z()
    }
  }

  private fun doneLabel(
    textButtonScope: i0,
    it: g,
    changed: Int,
  ) {
    i.h(it, "C1458@58873L10:CommunityScreen.kt#5lim0g")
    if (it.C((changed and 0x11) != 16, changed and 1)) {
      if (i.e()) {
        i.l(-2116210044, changed, -1,
            "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-2116210044.<anonymous> (CommunityScreen.kt:1458)")
      }
      p0.b("完成", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
          it, 6, 0, 131070)
      if (i.e()) {
        i.k()
      }
    } else {
      it.z()
    }
  }

  /**
   * Every key appears three times: in b.c, in the field name and in the i.l trace call. Keep all
   * three identical when adding or editing an entry.
   */
  init {
    `lambda$_1450755387` = b.c(-1450755387, false,
        { it: g, changed: Int ->
          i.h(it, "C318@14300L221:CommunityScreen.kt#5lim0g")
          if (it.C((changed and 3) != 2, changed and 1)) {
            if (i.e()) {
              i.l(-1450755387, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-1450755387.<anonymous> (CommunityScreen.kt:318)")
            }
            // The description string is what accessibility services read for this icon. Its size
            // comes from NovelDimens.iconFabCompact, shared with the post icon below.
            r.b(d0.a(a.b.a), "刷新并回到顶部",
                k0.l(h.a_4, NovelDimens.iconFabCompact), 0L, it, 48, 8)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function2<g, Int, Unit>
    `lambda$96372526` = b.c(96372526, false,
        { it: g, changed: Int ->
          i.h(it, "C333@15000L212:CommunityScreen.kt#5lim0g")
          if (it.C((changed and 3) != 2, changed and 1)) {
            if (i.e()) {
              i.l(96372526, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$96372526.<anonymous> (CommunityScreen.kt:333)")
            }
            r.b(androidx.compose.material.icons.filled.b.a(a.b.a), "发帖",
                k0.l(h.a_4, NovelDimens.iconFabCompact), 0L, it, 48, 8)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function2<g, Int, Unit>
    // Method references and inline lambdas behave the same here. The method only has to match the
    // Function3 shape it is cast to.
    `lambda$_1918704393` = b.c(-1918704393, false, this::cancelLabel) as Function3<i0, g, Int, Unit>
    `lambda$_1526249838` = b.c(-1526249838, false,
        { _: i0, it: g, changed: Int ->
          i.h(it, "C1288@53273L10:CommunityScreen.kt#5lim0g")
          if (it.C((changed and 0x11) != 16, changed and 1)) {
            if (i.e()) {
              i.l(-1526249838, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$-1526249838.<anonymous> (CommunityScreen.kt:1288)")
            }
            // The delete label follows the same skip rule as the other button labels.
            p0.b("删除", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, it, 6, 0, 131070)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function3<i0, g, Int, Unit>
    `lambda$1772740681` = b.c(1772740681, false,
        { _: i0, it: g, changed: Int ->
          i.h(it, "C1294@53552L10:CommunityScreen.kt#5lim0g")
          if (it.C((changed and 0x11) != 16, changed and 1)) {
            if (i.e()) {
              i.l(1772740681, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$1772740681.<anonymous> (CommunityScreen.kt:1294)")
            }
            p0.b("加精", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, it, 6, 0, 131070)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function3<i0, g, Int, Unit>
    `lambda$_266722806` = b.c(-266722806, false, this::moveLabel) as Function3<i0, g, Int, Unit>
    `lambda$_902977940` = b.c(-902977940, false, this::featureDialogTitle) as Function2<g, Int, Unit>
    `lambda$_653699539` = b.c(-653699539, false, this::featureDialogText) as Function2<g, Int, Unit>
    `lambda$513248165` = b.c(513248165, false,
        { _: i0, it: g, changed: Int ->
          i.h(it, "C1316@54312L10:CommunityScreen.kt#5lim0g")
          if (it.C((changed and 0x11) != 16, changed and 1)) {
            if (i.e()) {
              i.l(513248165, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$513248165.<anonymous> (CommunityScreen.kt:1316)")
            }
            p0.b("加精", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, it, 6, 0, 131070)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function3<i0, g, Int, Unit>
    `lambda$1011804967` = b.c(1011804967, false, this::unfeatureLabel) as Function3<i0, g, Int, Unit>
    `lambda$_2116210044` = b.c(-2116210044, false, this::doneLabel) as Function3<i0, g, Int, Unit>
    // This is a two-argument entry, so it uses the 3 and 2 check rather than 0x11 and 16.
    `lambda$2003044701` = b.c(2003044701, false,
        { it: g, changed: Int ->
          i.h(it, "C1430@57719L12:CommunityScreen.kt#5lim0g")
          if (it.C((changed and 3) != 2, changed and 1)) {
            if (i.e()) {
              i.l(2003044701, changed, -1,
                  "com.valterix.novel.feature.community.ComposableSingletons\$CommunityScreenKt.lambda\$2003044701.<anonymous> (CommunityScreen.kt:1430)")
            }
            p0.b("操作结果", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, it, 6, 0, 131070)
            if (i.e()) {
              i.k()
            }
          } else {
            it.z()
          }
        }) as Function2<g, Int, Unit>
  }
}
