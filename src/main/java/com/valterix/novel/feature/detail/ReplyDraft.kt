package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.prefs.PostDraftBook

/** Where a reply goes: the post, a floor, or a reply inside a floor; [title] heads the composer. */
data class ReplyTarget(
    val title: String,
    val parentReplyId: String?,
    val replyToReplyId: String?,
    val replyToNick: String?,
    /** The floor's label ("#N"), null for a reply to the post. */
    val floorNo: String?,
)

/** An image attached to a draft: the local [uri], its upload progress, and the URL once uploaded. */
data class ReplyImage(
    val uri: String,
    val uploadFraction: Float,
    val remoteUrl: String?,
    val failed: Boolean,
    val error: String?,
) {
    val uploaded: Boolean
        get() = remoteUrl != null
}

/** A book recommended in a draft, with the recommender's reason. */
data class DraftBookCard(
    val book: Book,
    val reason: String,
)

/** A book kept in a saved draft, back as a card. */
fun toDraftBookCard(savedBook: PostDraftBook): DraftBookCard = DraftBookCard(
    book = Book(
        bookId = savedBook.bookId,
        title = savedBook.title,
        author = savedBook.author,
        coverUrl = savedBook.coverUrl,
    ),
    reason = savedBook.reason,
)

/** Which input a reply was written in: the composer sheet or the sub-reply sheet. */
enum class ReplyChannel {
    COMPOSER,
    SHEET,
}

/** A reply as handed to the publish queue; a retry of the same payload keeps [idempotencyKey]. */
data class ReplyDraft(
    val idempotencyKey: String,
    val postId: String,
    val channel: ReplyChannel,
    val parentReplyId: String?,
    val replyToReplyId: String?,
    val replyToNick: String?,
    val floorNo: String?,
    val text: String,
    val images: List<ReplyImage>,
    val books: List<DraftBookCard>,
    val booklists: List<String>,
) {
    /** The same reply: equal in everything but the key. */
    fun samePayload(other: ReplyDraft): Boolean = copy(idempotencyKey = other.idempotencyKey) == other

    fun toTarget(title: String): ReplyTarget = ReplyTarget(
        title = title,
        parentReplyId = parentReplyId,
        replyToReplyId = replyToReplyId,
        replyToNick = replyToNick,
        floorNo = floorNo,
    )
}

/** A reply that could not be sent, kept for a retry. */
data class FailedReply(
    val draft: ReplyDraft,
    val message: String,
)

/** The outcome of publishing a reply. */
sealed class ReplyPublishResult {
    abstract val draft: ReplyDraft

    data class Published(override val draft: ReplyDraft, val replyId: String) : ReplyPublishResult()

    data class Failed(override val draft: ReplyDraft, val message: String) : ReplyPublishResult()
}
