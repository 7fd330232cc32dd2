/*
 * Deletes all selected shelf items in one batch call, then updates the shared Compose states of
 * the bookshelf screen.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ShelfRepository

/** Remove selected bookshelf items via a batch remove API call. */
internal suspend fun removeSelectedShelfItems(
    shelfRepository: ShelfRepository,
    selectedIds: MutableState<Set<String>>,
    removing: MutableState<Boolean>,
    showBatchDeleteConfirm: MutableState<Boolean>,
    batchMode: MutableState<Boolean>,
    reloadKey: MutableIntState,
    actionError: MutableState<String?>,
) {
    // The selected set is converted to a list, and an empty selection is still sent.
    when (val response = shelfRepository.removeBatch(readSelectedIds(selectedIds).toList())) {
        is ApiResult.Success -> {
            // On success the confirm dialog closes, selection and batch mode reset, and reloadKey
            // is bumped by one, for example from 3 to 4.
            writeRemoving(removing, false)
            writeBatchConfirm(showBatchDeleteConfirm, false)
            writeSelectedIds(selectedIds, emptySet())
            writeBatchMode(batchMode, false)
            writeReloadKey(reloadKey, readReloadKey(reloadKey) + 1)
        }
        is ApiResult.Failure -> {
            // On failure only removing and the error message change, so the selection and batch
            // mode are kept.
            writeRemoving(removing, false)
            writeActionError(actionError, response.error.message)
        }
    }
}
