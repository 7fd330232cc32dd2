/*
 * Evaluates one of three yes/no checks on a single value as a suspend lambda that never suspends.
 * Kind 0 tests that a StateEntry is not an ExcludedEntry, kind 1 that a RunState is ShutDown, and
 * any other kind that a CollectCommand is not START. invoke builds a fresh instance through
 * create, which carries kind over and stores the value in input, then runs invokeSuspend on it at
 * once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

class StateCheckSuspendLambda(
    arity: Int,
    completion: Continuation<Any?>?,
    val kind: Byte,
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    var input: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = StateCheckSuspendLambda(2, completion as Continuation<Any?>, kind)
        lambda.input = value
        return lambda as Continuation<Unit>
    }

    /**
     * All three branches do the same thing, so the result here never depends on kind.
     */
    override operator fun invoke(value: Any?, completion: Any?): Any? {
        return when (kind) {
            0.toByte() -> (create(value, completion as Continuation<*>) as StateCheckSuspendLambda).invokeSuspend(
                Result.success(Unit),
            )
            1.toByte() -> (create(value, completion as Continuation<*>) as StateCheckSuspendLambda).invokeSuspend(
                Result.success(Unit),
            )
            else -> (create(value, completion as Continuation<*>) as StateCheckSuspendLambda).invokeSuspend(Result.success(Unit))
        }
    }

    // kind selects which of the three state predicates is evaluated
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        return when (kind) {
            0.toByte() -> {
                // A failed result rethrows its exception before input is read.
                result.throwOnFailure()
                !(input as StateEntry is ExcludedEntry)
            }
            1.toByte() -> {
                result.throwOnFailure()
                input as RunState == RunState.ShutDown
            }
            else -> {
                result.throwOnFailure()
                input as CollectCommand != CollectCommand.START
            }
        }
    }
}
