/*
 * Renders one entry of a replies list: for the index it receives, it takes that reply from items,
 * builds a padded box holding a CommentReplyRow, then emits a divider under it. Two per-reply
 * actions are cached across passes through p3. One is a CommentReplyFocusAction built from the
 * reply and the focus, keyboard and state holders. The other is a CommentReplyDeleteAction that is
 * built only when onDelete is non-null. The incoming flag word p4 is widened into changed, and
 * that value decides whether the body runs at all.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.e0
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.s0
import androidx.compose.runtime.z
import androidx.compose.ui.h
import androidx.compose.ui.layout.w
import androidx.compose.ui.node.f

import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelExtendedColors
import com.valterix.novel.core.ui.theme.NovelSpacing

import kotlin.jvm.functions.a
import kotlin.jvm.functions.b
import kotlin.jvm.functions.c
import kotlin.jvm.functions.e

/**
 * 回复列表的单项内容：带内边距的回复行，下方接一条分隔线。
 */
class CommentReplyItemContent(
    private val items: List<BookComment>,
    private val extended: NovelExtendedColors,
    private val replyToTargetDelegate: z<BookComment?>,
    private val submitErrorDelegate: z<String?>,
    private val keyboard: androidx.compose.ui.platform.e,
    private val onDelete: b<BookComment, Unit>?,
    private val inputFocus: androidx.compose.ui.focus.b,
) : e<androidx.compose.foundation.lazy.b, Int, g, Int, Unit> {
    /**
     * p2 indexes items directly, so an index outside items throws; p1 only feeds the p3.U check,
     * and p4 supplies the flag bits that changed extends.
     */
    override fun invoke(
        p1: androidx.compose.foundation.lazy.b,
        p2: Int,
        p3: g,
        p4: Int,
    ) {
        i.h(p3, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // The p1 check adds 4 or 2 only when the low two bits of p4 are clear, and bits 0x30 gate
        // the p2 check in the same way. Example: p4 = 0 with both checks false gives changed = 2
        // or 16 = 18.
        var changed = if (p4 and 6 == 0)
            p4 or (if (p3.U(p1)) 4 else 2) else p4
        if (p4 and 0x30 == 0) {
            changed = changed or (if (p3.i(p2)) 32 else 16)
        }
        // With changed = 18, 18 and 0x93 is 18, not 146, so the body runs. It is skipped only when
        // bits 128, 16 and 2 are all set and bit 1 is clear, for example when changed = 146.
        if (p3.C(changed and 0x93 != 146, 1 and changed)) {
            if (i.e()) {
                i.l(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val reply = items[p2]
            p3.V(-789488073)
            i.h(p3, "CN(reply)*251@10835L409,260@11265L61:BookCommentRepliesSheet.kt#ksl186")
            val paddingModifier: h =
                e0.j(h.a_4 as h, NovelDimens.gutter, NovelSpacing.s3)
            i.j(p3, 1042775818,
                    "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
            val measurePolicy: w = m.c(androidx.compose.ui.b.a_4.n(), false)
            i.j(p3, -1159599143,
                    "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
            val compositeKeyHash = androidx.compose.runtime.e.b(p3, 0).hashCode()
            val localMap: androidx.compose.runtime.m = p3.G()
            val materialized = androidx.compose.ui.g.c(p3, paddingModifier)
            val factory: a<f> = f.d_2.a()
            i.j(p3, -553112988,
                    "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (p3.v() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.d()
            }
            p3.s()
            if (p3.m()) {
                p3.x(factory)
            } else {
                p3.I()
            }
            val updater: g = s0.a(p3)
            s0.b(updater, measurePolicy, f.d_2.c())
            s0.b(updater, localMap, f.d_2.e())
            val setHash: c = f.d_2.b()
            if (updater.m() || updater.g() != compositeKeyHash) {
                updater.L(compositeKeyHash)
                updater.b(compositeKeyHash, setHash)
            }
            s0.b(updater, materialized, f.d_2.d())
            i.j(
                p3,
                1833054614,
                "C72@3469L9:Box.kt#2w3rfo"
            )
            val boxScope: n = androidx.compose.foundation.layout.o.a as n
            i.j(
                p3,
                -561713665,
                "C257@11118L23,257@11085L137:BookCommentRepliesSheet.kt#ksl186"
            )
            i.j(
                p3,
                -295213518,
                "CC(remember):BookCommentRepliesSheet.kt#9igjgp"
            )
            // The `or` here does not short-circuit, so all four checks run on every pass. A fresh
            // action replaces the stored one when any check reports true or p3.g() returns the
            // g.a_4.a() value.
            val focusInvalid = p3.U(replyToTargetDelegate) or p3.U(submitErrorDelegate) or
                    p3.U(keyboard) or p3.l(reply)
            var focusAction: Any? = p3.g()
            if (focusInvalid || focusAction == g.a_4.a()) {
                focusAction = CommentReplyFocusAction(
                    reply = reply,
                    inputFocus = inputFocus,
                    keyboard = keyboard,
                    replyToTarget = replyToTargetDelegate,
                    submitError = submitErrorDelegate,
                )
                p3.L(focusAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onFocus = focusAction as a<Unit>
            i.i(p3)
            // A null onDelete gives CommentReplyRow a null action. Each branch is wrapped in its
            // own p3.V/p3.J pair, and the two branches use adjacent keys.
            val deleteAction: a<Unit>? = if (onDelete == null) {
                p3.V(-561610871)
                p3.J()
                null
            } else {
                p3.V(-561610870)
                i.h(p3, "*258@11205L14")
                val del = onDelete
                i.j(p3, -345184934, "CC(remember):BookCommentRepliesSheet.kt#9igjgp")
                // A change reported for either del or reply produces a new
                // CommentReplyDeleteAction instead of reusing the stored one.
                val deleteInvalid = p3.U(del) or p3.l(reply)
                var remembered: Any? = p3.g()
                if (deleteInvalid || remembered == g.a_4.a()) {
                    remembered = CommentReplyDeleteAction(del = del, reply = reply)
                    p3.L(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val action = remembered as a<Unit>
                i.i(p3)
                p3.J()
                action
            }
            CommentReplyRow(reply, onFocus, deleteAction, p3, BookComment.`$stable`, 0)
            // These i.i calls and p3.S close, innermost first, the nested i.j blocks and the p3.s
            // call opened for the box; reordering or dropping one breaks that pairing.
            i.i(p3)
            i.i(p3)
            p3.S()
            i.i(p3)
            i.i(p3)
            i.i(p3)
            androidx.compose.material3.m.a(null, androidx.compose.ui.unit.e.c(1.0f),
                    extended.divider, p3, 48, 1)
            p3.J()
            if (i.e()) {
                i.k()
            }
            return
        }
        // Reached only when p3.C returns false, so neither the row nor the divider is emitted on
        // this pass.
        p3.z()
    }
}
