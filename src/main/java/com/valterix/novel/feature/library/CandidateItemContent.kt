package com.valterix.novel.feature.library

import androidx.compose.foundation.lazy.b
import androidx.compose.foundation.layout.m
import androidx.compose.runtime.g
import androidx.compose.runtime.i
import androidx.compose.runtime.s0
import androidx.compose.runtime.z
import androidx.compose.ui.h
import androidx.compose.ui.layout.w
import androidx.compose.ui.node.f

import com.valterix.novel.core.data.model.ClassificationCandidate

/**
 * Draws one candidate row: a Box holding CandidateListCard, with callbacks bound to that row's
 * candidate.
 */
class CandidateItemContent(
    private val items: List<ClassificationCandidate>,
    private val onOpenBook: ((String) -> Unit),
    private val viewModel: PendingClassificationViewModel,
    private val votingCandidateDelegate: z<ClassificationCandidate?>,
) : (b, Int, g, Int) -> Unit {
    override fun invoke(scope: b, index: Int, composer: g, changed: Int) {
        i.h(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Scope bits are filled in only when the caller left them at zero.
        if ((changed and 0b0110) == 0) {
            dirty = changed or (if (composer.U(scope)) 0b0100 else 0b0010)
        }
        // Same as for scope, using the next two-bit group for index.
        if ((changed and 0b110000) == 0) {
            dirty = dirty or (if (composer.i(index)) 0b100000 else 0b010000)
        }
        // The row's content is drawn unless the masked dirty bits equal exactly 0b10010010.
        if (composer.C((dirty and 0b10010011) != 0b10010010, dirty and 1)) {
            if (i.e()) {
                i.l(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Index comes from the lazy list and must fall within items.
            val candidate = items[index]
            composer.V(474512679)
            i.h(composer, "CN(candidate)*122@5161L757:PendingClassificationListScreen.kt#sckify")
            val modifier = b.c(scope, h.a_4, null, null, null, 7, null)
            // Box around the card, emitted as a reusable layout node
            i.j(
                composer, 1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo",
            )
            val measurePolicy: w = m.c(androidx.compose.ui.b.a_4.n(), false)
            i.j(composer, -1159599143, "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
            val compositeKeyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
            val localMap = composer.G()
            val materializedModifier = androidx.compose.ui.g.c(composer, modifier)
            val factory = f.d_2.a()
            i.j(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (composer.v() !is androidx.compose.runtime.a<*>) {
                androidx.compose.runtime.e.d()
            }
            composer.s()
            // When composer.m() holds, factory builds a fresh node; otherwise the current node is
            // kept.
            if (composer.m()) {
                composer.x(factory)
            } else {
                composer.I()
            }
            val updater = s0.a(composer)
            s0.b(updater, measurePolicy, f.d_2.c())
            s0.b(updater, localMap, f.d_2.e())
            val setCompositeKeyHash = f.d_2.b()
            // The key hash is written only on m() or when it differs from the stored value.
            if (updater.m() || updater.g() != compositeKeyHash) {
                updater.L(compositeKeyHash)
                updater.b(compositeKeyHash, setCompositeKeyHash)
            }
            s0.b(updater, materializedModifier, f.d_2.d())
            i.j(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            i.j(
                composer, 1113711340,
                "C126@5402L162,131@5708L51,132@5811L50,123@5230L662:PendingClassificationListScreen.kt#sckify",
            )
            // Callbacks are remembered and recreated only when the view model or candidate changes
            i.j(composer, -1210994813, "CC(remember):PendingClassificationListScreen.kt#9igjgp")
            val voteInvalid = composer.l(viewModel) or composer.l(candidate)
            var onVote = composer.g()
            if (voteInvalid || onVote === g.a_4.a()) {
                // The old vote error is cleared before this candidate is marked as the one being
                // voted on.
                onVote = {
                    viewModel.voteError = null
                    votingCandidateDelegate.value = candidate
                }
                composer.L(onVote)
            }
            i.i(composer)
            // This is read on every pass and not remembered, so the card shows the view model's
            // current opinions.
            val opinions = viewModel.opinions[candidate.candidateId]
            i.j(composer, -1210985132, "CC(remember):PendingClassificationListScreen.kt#9igjgp")
            val toggleInvalid = composer.l(viewModel) or composer.l(candidate)
            var onToggleOpinions = composer.g()
            if (toggleInvalid || onToggleOpinions === g.a_4.a()) {
                onToggleOpinions = {
                    viewModel.toggleOpinions(candidate.candidateId)
                }
                composer.L(onToggleOpinions)
            }
            i.i(composer)
            i.j(composer, -1210981837, "CC(remember):PendingClassificationListScreen.kt#9igjgp")
            val retryInvalid = composer.l(viewModel) or composer.l(candidate)
            var onRetryOpinions = composer.g()
            if (retryInvalid || onRetryOpinions === g.a_4.a()) {
                onRetryOpinions = {
                    viewModel.retryOpinions(candidate.candidateId)
                }
                composer.L(onRetryOpinions)
            }
            i.i(composer)
            // Remembered slot values come back untyped, so each callback is cast to () -> Unit.
            @Suppress("UNCHECKED_CAST")
            CandidateListCard(
                candidate = candidate,
                onOpen = onOpenBook,
                onVote = onVote as () -> Unit,
                opinions = opinions,
                onToggleOpinions = onToggleOpinions as () -> Unit,
                onRetryOpinions = onRetryOpinions as () -> Unit,
                composer,
                0,
                0,
            )
            // These close the groups opened above in reverse order; the closes must match the
            // opens.
            i.i(composer)
            i.i(composer)
            composer.S()
            i.i(composer)
            i.i(composer)
            i.i(composer)
            composer.J()
            if (i.e()) {
                i.k()
            }
        } else {
            composer.z()
        }
    }
}
