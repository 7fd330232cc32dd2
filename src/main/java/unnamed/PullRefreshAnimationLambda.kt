/*
 * Runs one pull-to-refresh animation step as a restartable suspend lambda. invoke builds a fresh
 * instance through create and starts it with Result.success(Unit). If the chosen animation
 * suspends, COROUTINE_SUSPENDED is returned, and the later resume re-enters invokeSuspend with
 * label already set. On that resume the code only rethrows a failure or finishes with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// 下拉刷新动画效果SuspendLambda
class PullRefreshAnimationLambda(
    @JvmField val node: PullToRefreshNode,
    completion: Continuation<Any?>?, @JvmField val kind: Byte
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * label is 0 before the first step and 1 or 2 once an animation call has started. Any other
     * value makes invokeSuspend fail.
     */
    @JvmField
    var label: Byte = 0


    override fun invokeSuspend(result: Result<Any?>): Any? {
        // kind selects the body: 0 drives node.state through d() to 1.0 or 0.0, and any other
        // value calls animateToThreshold or animateToHidden. Both bodies choose their target from
        // node.isRefreshing.
        when (kind) {
            0.toByte() -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                when (label) {
                    0.toByte() -> {
                        result.throwOnFailure()
                        if (node.isRefreshing) {
                            // label is set before d() is called. If d() suspends, the resume takes
                            // the 1-or-2 branch instead of starting a second animation.
                            label = 1
                            if (node.state.d(1.0f, this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        } else {
                            label = 2
                            if (node.state.d(0.0f, this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        }
                    }
                    // Labels 1 and 2 are handled alike: the result of the earlier suspension is
                    // checked and the body completes with Unit.
                    1.toByte(), 2.toByte() -> {
                        result.throwOnFailure()
                    }
                    else -> {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            else -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                when (label) {
                    0.toByte() -> {
                        result.throwOnFailure()
                        // Example: isRefreshing false sets label 1 and awaits animateToHidden,
                        // while true sets label 2 and awaits animateToThreshold.
                        if (!node.isRefreshing) {
                            label = 1
                            if (node.animateToHidden(this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        } else {
                            label = 2
                            if (node.animateToThreshold(this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        }
                    }
                    1.toByte(), 2.toByte() -> result.throwOnFailure()
                    else -> {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
        }
    }

    
    /**
     * create keeps node and the variant. Any nonzero kind becomes 1, and the new instance
     * starts at label 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            0.toByte() -> PullRefreshAnimationLambda(node, completion as Continuation<Any?>, 0)
            else -> PullRefreshAnimationLambda(node, completion as Continuation<Any?>, 1)
        }
    }

    
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        // The scope argument reaches create as value, where it is ignored.
        return (create(scope, completion) as PullRefreshAnimationLambda)
            .invokeSuspend(Result.success(Unit))
    }
}
