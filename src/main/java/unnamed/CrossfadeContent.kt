/*
 * Renders one crossfade slot during composition. It reads the transition's current state and
 * starts at alpha 1 when that state equals this slot's targetState, or at 0 otherwise. It chooses
 * the end alpha the same way from a value derived through TransitionStateLambda. A float animation
 * between the two alphas is created on the transition, using a spec from TransitionSpecLambda, and
 * drives a remembered graphics-layer block on a layout node. The caller's content is then invoked
 * with targetState. Cached values are rebuilt only when composer.U reports that their key changed.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

// Crossfade 中单个目标状态的内容：
// 根据过渡的当前状态与目标状态计算透明度动画，并把内容放进带 graphicsLayer 的布局节点中
class CrossfadeContent(
    @JvmField val crossfadeState: CrossfadeTransition,
    @JvmField val animationSpec: AnimationSpecProvider,
    @JvmField val targetState: Any?,
    @JvmField val content: Function3<Any?, Composer, Int, Unit>
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The condition passed in depends on the low two bits of changed. When it is false, the body is
        // replaced by z() in the else branch.
        if (composer.C(changed and 3 != 2, changed and 1)) {
            if (androidx.compose.runtime.i.e()) {
                androidx.compose.runtime.i.l(
                    -934471669,
                    changed,
                    -1,
                    "androidx.compose.animation.Crossfade.<anonymous>.<anonymous> (Crossfade.kt:125)"
                )
            }
            // TransitionSpecLambda is built from animationSpec with variant 1, and its result is used below
            // as the spec for the alpha animation.
            val specLambda = TransitionSpecLambda(animationSpec, 1.toByte())
            val transition = crossfadeState
            // When the transition is seeking, the current state is read directly on every pass.
            // Otherwise it is read once and reused until composer.U(transition) reports a change.
            val seeking = transition.isSeeking()
            val stateHolder = transition.currentStateHolder
            // 当前状态：未拖动时在不记录读取的快照中读取并记住
            val currentState: Any?
            if (!seeking) {
                composer.V(1666599280)
                val changedForState = composer.U(transition)
                var remembered = composer.g()
                // The state is read again when composer.U(transition) is true or when composer.g()
                // returns the same object as Composer.a_4.a(). Otherwise the earlier read is
                // reused.
                if (changedForState || remembered === Composer.a_4.a()) {
                    val snapshot = SnapshotAccess.currentOrNull()
                    val readObserver = if (snapshot != null) {
                        snapshot.readObserver()
                    } else {
                        null
                    }
                    val previous = SnapshotAccess.enterNonObservable(snapshot)
                    // The finally block passes snapshot, previous and readObserver to
                    // exitNonObservable even if currentValue() throws.
                    try {
                        remembered = stateHolder.currentValue()
                    } finally {
                        SnapshotAccess.exitNonObservable(snapshot, previous, readObserver)
                    }
                    composer.L(remembered)
                }
                composer.J()
                currentState = remembered
            } else {
                composer.V(1666853325)
                composer.J()
                currentState = stateHolder.currentValue()
            }
            composer.V(1378811975)
            if (androidx.compose.runtime.i.e()) {
                androidx.compose.runtime.i.l(
                    1378811975, 0, -1,
                    "androidx.compose.animation.Crossfade.<anonymous>.<anonymous>.<anonymous> (Crossfade.kt:127)"
                )
            }
            // Example: with current state "A", the slot whose targetState is "A" starts at alpha 1
            // and the slot for "B" starts at 0.
            val initialAlpha = if (currentState == targetState) 1.0f else 0.0f
            if (androidx.compose.runtime.i.e()) { androidx.compose.runtime.i.k() }
            composer.J()

            val changedForTarget = composer.U(transition)
            var targetDerived = composer.g()
            if (changedForTarget || targetDerived === Composer.a_4.a()) {
                // The derived value from TransitionStateLambda variant 0 is cached like the
                // current state and rebuilt only under the same composer.U(transition) check.
                targetDerived = androidx.compose.runtime.p0.c(TransitionStateLambda(transition, 0.toByte()))
                composer.L(targetDerived)
            }
            val value = (targetDerived as androidx.compose.runtime.r0<Any?>).value

            composer.V(1378811975)
            if (androidx.compose.runtime.i.e()) { androidx.compose.runtime.i.l(
                1378811975, 0, -1,
                "androidx.compose.animation.Crossfade.<anonymous>.<anonymous>.<anonymous> (Crossfade.kt:127)"
            ) }
            // Only the content whose targetState equals the target ends at alpha 1. Outgoing content
            // animates to 0, which produces the crossfade.
            var targetAlpha = 0.0f
            // Example: if value is "B" while the current state is "A", the slot for "A" animates
            // from 1 to 0 and the slot for "B" animates from 0 to 1.
            if (value == targetState) {
                targetAlpha = 1.0f
            }
            if (androidx.compose.runtime.i.e()) { androidx.compose.runtime.i.k() }
            composer.J()

            val changedForSegment = composer.U(transition)
            var segmentDerived = composer.g()
            if (changedForSegment || segmentDerived === Composer.a_4.a()) {
                // Variant 1 of TransitionStateLambda yields the value that specLambda turns into
                // the animation spec. It is cached under the same key as the target value.
                segmentDerived = androidx.compose.runtime.p0.c(TransitionStateLambda(transition, 1.toByte()))
                composer.L(segmentDerived)
            }
            // The spec result is cast to androidx.compose.animation.core.b, so a specLambda that
            // returns any other type throws ClassCastException here.
            val alphaAnimation = TransitionAnimations.create(
                transition, initialAlpha, targetAlpha,
                specLambda.invoke((segmentDerived as androidx.compose.runtime.r0<Any?>).value, composer, 0)
                        as androidx.compose.animation.core.b,
                FloatConverters.converter, composer, 0
            )
            val modifierCompanion = androidx.compose.ui.h.a_4
            val changedAnimation = composer.U(alphaAnimation)
            var layerBlock = composer.g()
            // A new AlphaLayerLambda is created only when composer.U(alphaAnimation) is true or
            // nothing is stored yet, so the layer block follows the current animation object.
            if (changedAnimation || layerBlock === Composer.a_4.a()) {
                layerBlock = AlphaLayerLambda(alphaAnimation, 0.toByte())
                composer.L(layerBlock)
            }
            val layerModifier = androidx.compose.ui.graphics.o.a(modifierCompanion, layerBlock as Function1<Any?, Unit>)
            val measurePolicy = androidx.compose.foundation.layout.m.c(androidx.compose.ui.b.a_4.n(), false)
            val keyHash = androidx.compose.runtime.e.b(composer, 0).hashCode()
            val localMap = composer.G()
            val materialized = androidx.compose.ui.g.c(composer, layerModifier)
            val nodeCompanion = androidx.compose.ui.node.f.d_2
            val factory = nodeCompanion.a()
            if (composer.v() == null) {
                androidx.compose.runtime.e.d()
            }
            composer.s()
            if (composer.m()) {
                composer.x(factory)
            } else {
                composer.I()
            }
            val updater = androidx.compose.runtime.s0.a(composer)
            val setHash = SharedHelpers.applyNodeUpdates(nodeCompanion, updater, measurePolicy, updater, localMap)
            // setCompositeKeyHash runs when updater.m() is true or when updater.g() differs from
            // keyHash.
            if (updater.m() || updater.g() != keyHash) {
                SharedHelpers.setCompositeKeyHash(keyHash, updater, keyHash, setHash)
            }
            androidx.compose.runtime.s0.b(updater, materialized, nodeCompanion.d())
            // The content runs after the node updates and the materialized modifier have been
            // applied, and before composer.S().
            content.invoke(targetState, composer, 0)
            composer.S()
            if (androidx.compose.runtime.i.e()) { androidx.compose.runtime.i.k() }
        } else {
            composer.z()
        }
    }
}
