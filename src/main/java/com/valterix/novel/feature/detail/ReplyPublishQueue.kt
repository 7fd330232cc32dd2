/*
 * Publishes replies from a process-wide queue that lives outside any screen. draftFor should be
 * called before submit, so a retry of unchanged content reuses the failed draft's idempotencyKey.
 * submit tracks in-flight keys in submitting and calls createReply on its own scope. It then
 * removes the key, records or clears the failed draft for that postId, and emits the outcome on
 * results. Reads and writes of submitting and failed are mostly guarded by locking on the queue
 * instance.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookCardDraft
import com.valterix.novel.core.data.PostWriteRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * 应用进程内的评论发布队列。
 *
 * - 通过 [shared] 提供进程级单例，独立于详情页 Composition。
 * - 文本 + 引用图 + 书牌 + 书单 + 层级目标 + 幂等键：重试重发同一稿件，不重复生成 idempotencyKey。
 * - 成功：清除失败态，经结果流广播。
 * - 失败：保留失败草稿并经结果流广播，供重试或取消。
 */
class ReplyPublishQueue(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    /** 详情页观察的 UI 状态：在途请求的幂等键集合。 */
    var submitting by mutableStateOf<Set<String>>(emptySet())
        private set

    /** 失败草稿，按 postId 索引。 */
    var failed by mutableStateOf<Map<String, FailedReply>>(emptyMap())
        private set

    /**
     * Replay is zero, so results emitted while nothing collects are lost; once 16 values are
     * buffered for a slow collector, tryEmit drops further ones.
     */
    private val _results = MutableSharedFlow<ReplyPublishResult>(extraBufferCapacity = 16)
    val results: SharedFlow<ReplyPublishResult> = _results

    /**
     * 根据当前输入生成 [ReplyDraft]。同 postId 有失败草稿且有效载荷未变时沿用旧键，避免重试重发成重复回复。
     */
    fun draftFor(
        postId: String,
        channel: ReplyChannel,
        target: ReplyTarget,
        text: String,
        images: List<ReplyImage>,
        books: List<DraftBookCard>,
        booklists: List<String> = emptyList(),
    ): ReplyDraft {
        // The random key is only used when no matching failed draft exists for this post.
        val fresh = ReplyDraft(
            idempotencyKey = UUID.randomUUID().toString(),
            postId = postId,
            channel = channel,
            parentReplyId = target.parentReplyId,
            replyToReplyId = target.replyToReplyId,
            replyToNick = target.replyToNick,
            floorNo = target.floorNo,
            text = text,
            images = images,
            books = books,
            booklists = booklists,
        )
        val previous = failed[postId]
        // If samePayload matches, the stored failed draft is returned whole, so its old key is
        // sent again; any edit yields the fresh draft and a new key.
        return if (previous != null && previous.draft.samePayload(fresh)) previous.draft else fresh
    }

    /** 幂等投递：同 idempotencyKey 在途时不重复提交；成功清除失败草稿，失败保留；结果均经 results 广播。 */
    fun submit(draft: ReplyDraft, repo: PostWriteRepository) {
        // Check and insert happen under one lock, so two rapid submits of one draft start one
        // request.
        synchronized(this) {
            if (draft.idempotencyKey in submitting) return
            submitting = submitting + draft.idempotencyKey
        }
        scope.launch {
            // Images lacking a remoteUrl are silently left out by mapNotNull.
            val result = repo.createReply(
                postId = draft.postId,
                content = draft.text,
                parentReplyId = draft.parentReplyId,
                replyToReplyId = draft.replyToReplyId,
                images = draft.images.mapNotNull { it.remoteUrl },
                bookCards = draft.books.map { BookCardDraft(it.book.bookId, it.reason) },
                booklistIds = draft.booklists,
                idempotencyKey = draft.idempotencyKey,
            )
            // Clearing the key first lets a retry of this same draft pass the guard once the
            // outcome is handled.
            synchronized(this@ReplyPublishQueue) { submitting = submitting - draft.idempotencyKey }
            when (result) {
                is ApiResult.Success -> {
                    synchronized(this@ReplyPublishQueue) { failed = failed - draft.postId }
                    _results.tryEmit(ReplyPublishResult.Published(draft, result.data))
                }
                is ApiResult.Failure -> {
                    // Only one failed draft is kept per postId; a later failure replaces the
                    // earlier entry.
                    synchronized(this@ReplyPublishQueue) { failed = failed + (draft.postId to FailedReply(draft, result.error.message)) }
                    _results.tryEmit(ReplyPublishResult.Failed(draft, result.error.message))
                }
            }
        }
    }

    fun discardFailed(postId: String) {
        synchronized(this) { failed = failed - postId }
    }

    /**
     * Removes failed drafts for every post at once, whereas discardFailed removes a single postId.
     */
    fun discardAllFailed() {
        failed = emptyMap()
    }

    /**
     * The lazy instance is created on first access and uses the default Dispatchers.Default scope.
     */
    companion object {
        /** 进程级单例。 */
        val shared: ReplyPublishQueue by lazy { ReplyPublishQueue() }
    }
}
