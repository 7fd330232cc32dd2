/*
 * Wraps the view model's loadMore call as a suspending function value that takes a coroutine
 * scope.
 */
package com.valterix.novel.feature.library

import kotlinx.coroutines.CoroutineScope

/**
 * Instances can be passed wherever a suspend (CoroutineScope) -> Unit lambda is expected.
 */
internal class LoadMoreAction(private val viewModel: PendingClassificationViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadMore()
    }
}
