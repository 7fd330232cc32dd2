package com.valterix.novel.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.valterix.novel.AppViewModel
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.AppDataSources
import com.valterix.novel.core.data.BookCardDraft
import com.valterix.novel.core.data.remote.toWireCommunityId
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.feature.detail.DraftBookCard

/** 调用 createPost 发帖：结束后清除发布中状态；成功则清草稿、刷新社区并返回，失败则记录错误信息。 */
internal suspend fun publishPost(
    dataSources: AppDataSources,
    section: CommunitySection,
    title: String,
    body: String,
    images: List<String>,
    books: List<DraftBookCard>,
    booklistIds: List<String>,
    draftKey: String,
    viewModel: AppViewModel,
    navController: NavController,
    publishing: MutableState<Boolean>,
    publishError: MutableState<String?>,
) {
    // Book cards keep only bookId and the recommend reason.
    val result = dataSources.postWriteRepository.createPost(
        communityId = section.toWireCommunityId(),
        title = title,
        content = body,
        images = images,
        bookCards = books.map { BookCardDraft(bookId = it.book.bookId, reason = it.reason) },
        booklistIds = booklistIds,
    )
    when (result) {
        is ApiResult.Success -> {
            // The draft is cleared only on success, so after a failure it stays available to
            // retry.
            dataSources.draftStore.clear(draftKey)
            viewModel.requestCommunityRefresh()
            // The refresh request comes before navController.popBackStack() and the success message.
            navController.popBackStack()
            viewModel.showMessage("发布成功")
        }

        is ApiResult.Failure -> {
            // After a success the editor closes still publishing, so its autosave cannot bring the
            // cleared draft back; only a failure reopens the form.
            publishing.value = false
            // Only the failure branch writes publishError.
            publishError.value = result.error.message
        }
    }
}
