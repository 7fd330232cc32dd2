package com.valterix.novel.feature.library

import kotlinx.coroutines.j

/**
 * The scope argument is unused; each call only runs viewModel.loadMore().
 */
internal class LoadMoreAction(private val viewModel: PendingClassificationViewModel) : suspend (j) -> Unit {
    override suspend fun invoke(scope: j) {
        viewModel.loadMore()
    }
}
