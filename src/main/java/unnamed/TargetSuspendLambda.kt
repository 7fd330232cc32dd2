/*
 * Wraps a single suspend call on target as a no-argument suspend lambda. Variants 0 and 1 call
 * perform on a SuspendRunner and finish with Unit, and variant 2 calls invoke on a SuspendAction
 * and returns its value. invoke creates a fresh instance through create and starts it. label
 * becomes true before the call, so a resume after suspension only checks the result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// 无参数的挂起 lambda：按 variant 调用 target 上的挂起操作
class TargetSuspendLambda(
    @JvmField val target: Any?,
    completion: Continuation<Any?>?, @JvmField val variant: Byte
) : SuspendLambda(1, completion), Function1<Continuation<Any?>, Any?> {

    /**
     * label is false until the first step starts the call on target, and true from then on. It is
     * never reset.
     */
    @JvmField
    var label: Boolean = false

    /**
     * create casts target to the type its variant needs, so a target of the wrong type fails here
     * instead of in invokeSuspend. Any variant other than 0 or 1 becomes 2.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return when (variant) {
            0.toByte() -> TargetSuspendLambda(target as SuspendRunner, completion as Continuation<Any?>, 0)
            1.toByte() -> TargetSuspendLambda(target as SuspendRunner, completion as Continuation<Any?>, 1)
            else -> TargetSuspendLambda(target as SuspendAction, completion as Continuation<Any?>, 2)
        }
    }

    override fun invoke(completion: Continuation<Any?>): Any? {
        return (create(completion) as TargetSuspendLambda)
            .invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (variant) {
            0.toByte() -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                if (label) {
                    if (!label) {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val runner = target as SuspendRunner
                    label = true
                    if (runner.perform(this) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                }
                return Unit
            }
            // Variant 1 runs the same steps as variant 0.
            1.toByte() -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                if (label) {
                    if (!label) {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val runner = target as SuspendRunner
                    label = true
                    if (runner.perform(this) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                }
                return Unit
            }
            else -> {
                val coroutine_suspended = COROUTINE_SUSPENDED
                var value: Any?
                if (label) {
                    if (label) {
                        // On resume, variant 2 returns the resumed value, or rethrows the failure
                        // carried by result.
                        value = result.getOrThrow()
                    } else {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    result.throwOnFailure()
                    val action = target as SuspendAction
                    label = true
                    // If invoke completes without suspending, its value is returned directly.
                    // COROUTINE_SUSPENDED is passed through unchanged.
                    value = action.invoke(this)
                    if (value === coroutine_suspended) {
                        value = coroutine_suspended
                    }
                }
                return value
            }
        }
    }
}
