package com.valterix.novel.feature.detail

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.data.model.MentionRef
import com.valterix.novel.core.model.CommunitySection

/** Gap between the cells of the floor image grids. */
internal val ATTACH_GAP: Dp = 4.dp

/** A post's detail: its main floor, the first floors, and the loaders for more floors and sub-replies. */
class PostDetailContent(
    val main: PostMainFloorContent,
    val replyCountLabel: String,
    val replies: List<PostReplyContent>,
    val loadMoreReplies: SubReplyLoader,
    val floorPageLoader: FloorPageLoader,
)

/** The post's head as listed: title, author, pin and essence marks, and its community. */
data class PostDetailHeader(
    val title: String,
    val authorName: String,
    val authorLevel: Int,
    val isPinned: Boolean,
    /** "GLOBAL" for a site-wide pin. */
    val pinScope: String?,
    val isEssence: Boolean,
    val typeTag: CommunitySection?,
    val publishedAt: String?,
    val communityId: String,
)

/** The main floor (楼主) of a post. */
data class PostMainFloorContent(
    val postId: String,
    val authorNick: String,
    val authorPublicId: String,
    val authorAvatarUrl: String?,
    val authorOfficialRoles: List<String>,
    val authorLevelLabel: String,
    val authorBadgeItems: List<AuthorBadge>,
    /** Text badges, shown when no header gives the pin and essence marks. */
    val badges: List<String>,
    val createdAt: String,
    val title: String,
    val body: String,
    val mentions: List<MentionRef>,
    val images: List<String>,
    val likeCount: Int,
    val likedByMe: Boolean,
    val books: List<FloorBook>,
    val tipAmount: Int,
    val tipCount: Int,
    val floorNo: String? = null,
)

/** One floor (a top-level reply) of a post. */
data class PostReplyContent(
    val replyId: String,
    val index: Int,
    /** The floor's label, "#N". */
    val floorNo: String,
    val floorNoValue: Int,
    val nick: String,
    val authorPublicId: String,
    val authorAvatarUrl: String?,
    val level: String,
    val time: String,
    val body: String,
    val mentions: List<MentionRef>,
    val likeCount: Int,
    val isLiked: Boolean,
    val roles: List<String>,
    val authorBadgeItems: List<AuthorBadge>,
    val badges: List<String>,
    /** Written by the post's author. */
    val isOp: Boolean,
    val books: List<FloorBook>,
    val images: List<String>,
    val children: List<PostSubReplyContent>,
    val childTotal: Int,
    val deleted: Boolean,
    val tipAmount: Int,
    val tipCount: Int,
)

/** A reply inside a floor (楼中楼). */
data class PostSubReplyContent(
    val replyId: String,
    val nick: String,
    val authorPublicId: String,
    val authorAvatarUrl: String?,
    val text: String,
    val likeCount: Int,
    val likedByMe: Boolean,
    val time: String,
    val replyToNick: String?,
    val isOp: Boolean,
    val authorLevelLabel: String?,
    val authorOfficialRoles: List<String>,
    val authorBadges: List<AuthorBadge>,
    val mentions: List<MentionRef>,
    val deleted: Boolean,
)

/** A book recommended on a floor, with the recommender's reason. */
data class FloorBook(
    val bookId: String,
    val title: String,
    val reason: String?,
    val author: String?,
    val coverUrl: String?,
    /** Genre wire value. */
    val genre: String?,
    val wordCount: Int?,
    val wordCountSource: String?,
    val sourcePlatform: String?,
    val original: Boolean,
    val classic: Boolean,
    val ratingAverage: Double?,
    val ratingCount: Int?,
    val lowSample: Boolean,
)

internal fun FloorBook.isOriginal(): Boolean = original

internal fun FloorBook.isClassic(): Boolean = classic

/** Loads a page of a floor's sub-replies; [cursor] null is the first page. */
fun interface SubReplyLoader {
    suspend fun load(parentReplyId: String, cursor: String?): SubReplyPage
}

/** A page of sub-replies; [failed] tells a failed fetch apart from the end of the list. */
data class SubReplyPage(
    val items: List<PostSubReplyContent>,
    val nextCursor: String?,
    val failed: Boolean = false,
)

/** Loads up to [limit] floors after floor [afterFloorNo]; [floorOffset] is where they start in the list shown. */
fun interface FloorPageLoader {
    suspend fun load(afterFloorNo: Int, floorOffset: Int, limit: Int): ApiResult<FloorLoadMorePage>
}

data class FloorLoadMorePage(
    val floors: List<PostReplyContent>,
    val hasMore: Boolean,
    val newestFloorNo: Int,
    val remainingCount: Int,
)

/** Why a post or reply is reported; [code] is the value the server takes. */
enum class ReportReason(val label: String, val code: String) {
    SPAM("垃圾广告", "SPAM"),
    PORN("色情低俗", "PORN"),
    ABUSE("人身攻击", "ABUSE"),
    ILLEGAL("违法违规", "ILLEGAL"),
    OTHER("其他", "OTHER"),
}

/** Sends a report; true when it was accepted. */
interface ReportSubmitter {
    suspend fun submit(targetType: String, targetId: String, reason: ReportReason, detail: String?): Boolean
}

/** A moderator's action on the main floor or a reply floor. */
enum class FloorModAction {
    DELETE,
    PIN,
    UNPIN,
    PIN_GLOBAL,
    UNPIN_GLOBAL,
    ESSENCE,
    UNESSENCE,
    MOVE,
}

/** The floor a moderator acts on: the main floor (the whole post) or one reply. */
data class FloorModTarget(
    val isMain: Boolean,
    val replyId: String,
    val floorNo: String?,
)

/** Orders of the floor list. */
enum class FloorSort(val label: String) {
    FLOOR_ASC("正序"),
    FLOOR_DESC("倒序"),
    HOT("最热"),
}

/** What a floor's reply action answers. */
enum class ReplyScope {
    SUB_REPLY,
}

/** What a tip goes to: the post ([replyId] null) or one floor. */
data class TipScope(
    val replyId: String?,
    val isFloor: Boolean,
    val floorNo: String?,
    val title: String,
)

/** The floor that holds [replyId]: the floor itself, or the floor whose loaded children hold it. */
internal fun locateFloorId(list: List<PostReplyContent>, replyId: String): String? =
    list.firstOrNull { floor -> floor.replyId == replyId || floor.children.any { it.replyId == replyId } }?.replyId
