package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

/**
 * Collects the flow into [collector] and returns the exception thrown upstream, or null when collection completes.
 * Exceptions thrown by the collector itself or caused by cancellation of the current job are rethrown.
 */
object FlowCollectHelper {
    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    suspend fun <T> Flow<T>.collectSafely(collector: FlowCollector<T>): Throwable? {
        val firstException = Ref.ObjectRef<Throwable?>()
        try {
            collect(ExceptionCatchingCollector(collector, firstException))
        } catch (e: Throwable) {
            val downstreamException = firstException.element
            // An exception equal to the one recorded from the collector is rethrown unchanged.
            if (downstreamException == null || downstreamException != e) {
                val parentJob = coroutineContext[ContextKeys.job] as Job?
                if (parentJob == null || !parentJob.isCancelled || parentJob.getCancellationException() != e) {
                    if (downstreamException == null) {
                        // An upstream failure with no collector failure is returned, not thrown.
                        return e
                    }
                    if (e is CancellationException) {
                        // the collector's exception is rethrown and keeps the cancellation as suppressed
                        downstreamException.addSuppressed(e)
                        throw downstreamException
                    }
                    // When both failed and the upstream one is not a cancellation, it wins and
                    // carries the collector's exception as suppressed.
                    e.addSuppressed(downstreamException)
                    throw e
                }
            }
            throw e
        }
        return null
    }
}
