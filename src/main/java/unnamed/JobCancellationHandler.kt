/*
 * Gets a cancellation cause from parentJob() through job.q. When job.v() is true, it updates the
 * state of the job's ReusableContinuation by compare-and-set before the cause goes to job.y.
 */
package unnamed

// 父 Job 取消时调用的处理器：把取消原因传递给所持有的可取消延续
class JobCancellationHandler(@JvmField val job: kotlinx.coroutines.d) : CompletionHandlerNode() {
    override fun handle(cause: Throwable?) {
        // 由父 Job 求出延续的取消原因
        val proceedException = parentJob()
        val cancelCause = job.q(
            proceedException
        )
        if (job.v()) {
            val continuation = job.i_2 as ReusableContinuation
            val updater = ReusableContinuation.stateUpdater
            // 对可复用延续的状态做 CAS：处于占用标记时写入取消原因，否则清空状态
            while (true) {
                // A failed compare-and-set re-reads the state and retries. The claimed case and
                // the Throwable case both return without reaching job.y; only clearing the state
                // to null falls through.
                val current = UnsafeAccess.unsafe.getObjectVolatile(continuation, ReusableContinuation.stateOffset)
                val claimed = CoroutineSymbols.reusableClaimed
                if (current == claimed) {
                    if (SharedHelpers.compareAndSetField(updater, continuation, claimed, cancelCause)) {
                        return
                    }
                } else {
                    if (current is Throwable) {
                        return
                    }
                    if (SharedHelpers.compareAndSetField(updater, continuation, current, null)) {
                        break
                    }
                }
            }
        }
        // job.n() runs only when job.v() is false after job.y has received the cause.
        job.y(cancelCause)
        if (!job.v()) {
            job.n()
        }
    }
}
