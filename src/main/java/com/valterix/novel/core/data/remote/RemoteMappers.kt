/*
 * Converts the network DTOs into the app's domain models and translates between enums and their
 * wire strings. Lookups from wire to enum scan the enum entries and compare against the value that
 * the forward mapping writes, so each pair stays consistent only while both directions use the
 * same strings. Unknown wire values give null or a fallback (GUEST, BookGenre.UNKNOWN, an empty
 * string) rather than throwing. Page mapping, badge mapping and mention mapping are shared helpers
 * that the larger mappers call.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.SubReplyItem
import com.valterix.novel.core.data.TipRecord
import com.valterix.novel.core.data.model.AccountStatus
import com.valterix.novel.core.data.model.AchievementBadge
import com.valterix.novel.core.data.model.AppNotification
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.data.model.BatchFailure
import com.valterix.novel.core.data.model.BatchModerationResult
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.BookshelfItem
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.data.model.LibraryEntry
import com.valterix.novel.core.data.model.MentionRef
import com.valterix.novel.core.data.model.MyModeration
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.data.model.ProfileBadge
import com.valterix.novel.core.data.model.PublicProfile
import com.valterix.novel.core.data.model.RatingSummary
import com.valterix.novel.core.data.model.RankItem
import com.valterix.novel.core.data.model.RankingSnapshot
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.data.model.UserReplyItem
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.network.AchievementBadgeDto
import com.valterix.novel.core.network.AuthorDto
import com.valterix.novel.core.network.BadgeItemDto
import com.valterix.novel.core.network.BatchModerationResultDto
import com.valterix.novel.core.network.BookCommentDto
import com.valterix.novel.core.network.BookDto
import com.valterix.novel.core.network.CandidateViewDto
import com.valterix.novel.core.network.CommunityDto
import com.valterix.novel.core.network.LibraryItemDto
import com.valterix.novel.core.network.MeDto
import com.valterix.novel.core.network.MentionDto
import com.valterix.novel.core.network.MyModerationDto
import com.valterix.novel.core.network.NotificationDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.PostSummaryDto
import com.valterix.novel.core.network.ProfileBadgeDto
import com.valterix.novel.core.network.PublicProfileDto
import com.valterix.novel.core.network.RankingSnapshotDto
import com.valterix.novel.core.network.ReplyViewDto
import com.valterix.novel.core.network.ShelfItemDto
import com.valterix.novel.core.network.TipItemDto
import com.valterix.novel.core.network.UserReplyDto
import com.valterix.novel.core.ui.components.BookGenre

// ----- wire values -----

/** A section's community id on the wire: its name in lower case, e.g. "bianbai". */
fun CommunitySection.toWireCommunityId(): String = name.lowercase()

@JvmName("wireCommunityIdOf")
fun toWireCommunityId(section: CommunitySection): String = section.toWireCommunityId()

/** The section a wire community id names; null for an id of no known section. */
fun String.toCommunitySection(): CommunitySection? =
    CommunitySection.entries.firstOrNull { it.toWireCommunityId() == this }

/** A wire account status; a missing or unknown status reads as [AccountStatus.GUEST]. */
@JvmName("accountStatusOf")
fun toAccountStatus(value: String?): AccountStatus =
    AccountStatus.entries.firstOrNull { it.name == value } ?: AccountStatus.GUEST

fun String?.toAccountStatus(): AccountStatus = toAccountStatus(this)

/** The genre a wire value (as [BookGenre.toWire] writes it) names; null when none does. */
fun String?.toBookGenre(): BookGenre? = BookGenre.entries.firstOrNull { it.toWire() == this }

/** A classification choice as the wire genre it proposes, the same values as [BookGenre.toWire]. */
fun SuggestionChoice.toWire(): String = when (this) {
    // Each choice maps to a fixed wire string. toSuggestionChoice reverses this mapping by
    // comparing strings exactly, so changing a value here also changes which server values are
    // recognised.
    SuggestionChoice.BAIHE -> "BIAN_BAI"
    SuggestionChoice.JIA -> "BIAN_JIA"
    SuggestionChoice.SINGLE -> "BIAN_DAN"
    SuggestionChoice.PURE_BAIHE -> "PURE_BAI"
    SuggestionChoice.OTHER -> "OTHER"
}

/**
 * Reverse lookup over the five choices: "OTHER" gives OTHER, while "other" or any unlisted value
 * gives null. Callers then drop the vote or treat it as no choice.
 */
internal fun String.toSuggestionChoice(): SuggestionChoice? =
    SuggestionChoice.entries.firstOrNull { it.toWire() == this }

/** One cursor page: the items mapped, the cursor passed on as the server gave it. */
internal inline fun <D, T> PageDto<D>.toPage(transform: (D) -> T): Page<T> =
    Page(items.map(transform), nextCursor)

// ----- authors -----

/** The author's nickname; null when it is missing or blank. */
fun AuthorDto.displayName(): String? = nickname?.takeIf { it.isNotBlank() }

/**
 * Copies only code, name and iconUrl into AuthorBadge.
 */
fun BadgeItemDto.toAuthorBadge(): AuthorBadge = AuthorBadge(code = code, name = name, iconUrl = iconUrl)

/** A mention the text can link; null when it names no user or no nickname. */
fun MentionDto.toDomain(): MentionRef? {
    // The user id is checked first. Both fields must be non-null, but empty strings still pass.
    val id = userId ?: return null
    // A mention with an id but no nickname yields null, and toSubReplyItem's mapNotNull then drops
    // it.
    val nick = nickname ?: return null
    // The non-null locals are used so the MentionRef fields need no further null checks.
    return MentionRef(nickname = nick, userId = id)
}

// ----- account -----

fun MeDto.toDomain(): UserMe = UserMe(
    publicId = publicId,
    nickname = nickname,
    emailMasked = emailMasked,
    avatarUrl = avatarUrl,
    bio = bio,
    level = level,
    pointsBalance = pointsBalance,
    checkedInToday = checkedInToday,
)

/**
 * Copies every field one to one, except that a null conditionText becomes "" so the model always
 * has text to show.
 */
fun AchievementBadgeDto.toDomain(): AchievementBadge = AchievementBadge(
    grantId = grantId,
    code = code,
    name = name,
    iconUrl = iconUrl,
    level = level,
    series = series,
    owned = owned,
    worn = worn,
    autoDisplay = autoDisplay,
    grantedAt = grantedAt,
    conditionText = conditionText.orEmpty(),
)

/**
 * A missing authorName becomes "" so PostSummary.authorName is never null. authorPublicId, the
 * avatar and pinScope stay nullable.
 */
fun PostSummaryDto.toDomain(): PostSummary = PostSummary(
    postId = postId,
    communityId = communityId,
    title = title,
    authorName = authorName.orEmpty(),
    authorPublicId = authorPublicId,
    authorAvatarUrl = authorAvatarUrl,
    authorLevel = authorLevel,
    replyCount = replyCount,
    likeCount = likeCount,
    tipCount = tipCount,
    tipAmount = tipAmount,
    lastReplyAt = lastReplyAt,
    publishedAt = publishedAt,
    isEssence = isEssence,
    isPinned = isPinned,
    pinScope = pinScope,
    contentPreview = contentPreview,
    images = images,
)

/**
 * Field-for-field copy. A null contentPreview is kept, since the model uses it to mark a reply
 * that can no longer be seen.
 */
fun UserReplyDto.toDomain(): UserReplyItem = UserReplyItem(
    postId = postId,
    replyId = replyId,
    floorNo = floorNo,
    postTitle = postTitle,
    contentPreview = contentPreview,
    publishedAt = publishedAt,
)

private fun ProfileBadgeDto.toDomain(): ProfileBadge =
    ProfileBadge(code = code, name = name, iconUrl = iconUrl, badgeOrder = badgeOrder)

/**
 * Worn and honor badges are mapped in the order they arrive. No sorting by badgeOrder happens
 * here.
 */
fun PublicProfileDto.toDomain(): PublicProfile = PublicProfile(
    publicId = publicId,
    nickname = nickname,
    avatarUrl = avatarUrl,
    bio = bio,
    wornBadges = wornBadges.map { it.toDomain() },
    honorBadges = honorBadges.map { it.toDomain() },
)

// ----- books -----

fun BookCommentDto.toDomain(): BookComment = BookComment(
    commentId = commentId,
    authorNickname = authorNickname,
    authorPublicId = authorPublicId,
    authorAvatarUrl = authorAvatarUrl,
    authorBadges = authorBadges,
    authorBadgeItems = authorBadgeItems.map { it.toAuthorBadge() },
    sourceType = sourceType,
    sourceBooklistTitle = sourceBooklistTitle,
    fromFloorBook = fromFloorBook,
    createdAt = createdAt,
    content = content,
    images = images,
    likedByMe = likedByMe,
    likeCount = likeCount,
    tipAmount = tipAmount,
    tipCount = tipCount,
    replies = replies.map { it.toDomain() },
    replyToNickname = replyToNickname,
)

/**
 * A null author becomes "", and a genre that no BookGenre writes becomes BookGenre.UNKNOWN.
 * wordCount is widened to Long while null stays null, and the rating summary is rebuilt from its
 * two fields.
 */
fun BookDto.toDomain(): Book = Book(
    bookId = bookId,
    title = title,
    author = author.orEmpty(),
    genre = genre.toBookGenre() ?: BookGenre.UNKNOWN,
    coverUrl = coverUrl,
    wordCount = wordCount?.toLong(),
    wordCountSource = wordCountSource,
    ratingSummary = RatingSummary(average = ratingSummary.average, count = ratingSummary.count),
    sourcePlatform = sourcePlatform,
    isOriginal = original,
    summary = summary,
    myRating = myRating,
)

/**
 * A library entry carries only the mapped book.
 */
fun LibraryItemDto.toLibraryEntry(): LibraryEntry = LibraryEntry(book = book.toDomain())

/**
 * myChoice goes through toSuggestionChoice, so a missing vote and a vote with an unknown wire
 * choice both end up as null.
 */
fun CandidateViewDto.toDomain(): ClassificationCandidate = ClassificationCandidate(
    candidateId = candidateId,
    statusVersion = statusVersion,
    bookId = bookId,
    title = title,
    author = author,
    suggestionCount = suggestionCount,
    myChoice = myChoice?.toSuggestionChoice(),
)

/**
 * The arguments are passed by position, so their order must match TipRecord's parameter order.
 */
fun TipItemDto.toDomain(): TipRecord =
    TipRecord(tipId, senderPublicId, senderName, amount, reason, replyId, createdAt)

/**
 * Copies the four shelf fields by name.
 */
fun ShelfItemDto.toDomain(): BookshelfItem =
    BookshelfItem(bookId = bookId, title = title, author = author, coverUrl = coverUrl)

/**
 * snapshotId and nextCursor are passed on as given, so the caller can request the next page from
 * the same snapshot.
 */
fun RankingSnapshotDto.toDomain(): RankingSnapshot = RankingSnapshot(
    snapshotId = snapshotId,
    items = items.map {
        // Each entry keeps its rank and score as sent. title and communityId may be null.
        RankItem(refId = it.refId, rank = it.rank, score = it.score, title = it.title, communityId = it.communityId)
    },
    nextCursor = nextCursor,
)

// ----- communities and posts -----

fun CommunityDto.toDomain(): Community = Community(
    id = id,
    name = name,
    section = id.toCommunitySection(),
    totalPosts = totalPosts,
    avatarUrl = avatarUrl,
    description = description,
)

/** A reply inside a floor; an author without a nickname shows as "匿名用户". */
internal fun ReplyViewDto.toSubReplyItem(): SubReplyItem = SubReplyItem(
    replyId = replyId,
    nick = author?.displayName() ?: "匿名用户",
    authorPublicId = author?.publicId.orEmpty(),
    authorAvatarUrl = author?.avatarUrl,
    text = content,
    likeCount = likeCount.toInt(),
    likedByMe = likedByMe,
    publishedAt = publishedAt,
    replyToNick = replyToNick,
    authorLevel = author?.level,
    authorRoles = author?.officialRoles.orEmpty(),
    authorBadges = author?.badgeItems.orEmpty().map { it.toAuthorBadge() },
    mentions = mentions.mapNotNull { it.toDomain() },
    deleted = deleted,
)

// ----- moderation and notifications -----

fun MyModerationDto.toDomain(): MyModeration = MyModeration(canModerate = canModerate, canPinGlobal = canPinGlobal)

/**
 * Succeeded post ids pass through unchanged, and each failure becomes a BatchFailure that keeps
 * its possibly null message.
 */
fun BatchModerationResultDto.toDomain(): BatchModerationResult =
    BatchModerationResult(succeeded = succeeded, failed = failed.map { BatchFailure(it.postId, it.message) })

/**
 * Field-for-field copy. A null readAt is kept as it arrives.
 */
fun NotificationDto.toDomain(): AppNotification = AppNotification(
    notificationId = notificationId,
    readAt = readAt,
    type = type,
    title = title,
    content = content,
    createdAt = createdAt,
    actorNickname = actorNickname,
    actorAvatarUrl = actorAvatarUrl,
    postId = postId,
    replyId = replyId,
    floorNo = floorNo,
    bookId = bookId,
    commentId = commentId,
)
