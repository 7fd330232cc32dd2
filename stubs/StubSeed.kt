// The backend's stand-in: the shape of its seed file (stubs/seed.json), read with the app's
// NovelJson (snake_case keys). Times are given relative to the start, so rankings stay current.
package com.valterix.novel.stub

import kotlinx.serialization.Serializable

@Serializable
class Seed(
    val communities: List<SeedCommunity>,
    val badges: List<SeedBadge> = emptyList(),
    val users: List<SeedUser>,
    val platforms: List<SeedPlatform> = emptyList(),
    val books: List<SeedBook> = emptyList(),
    val posts: List<SeedPost> = emptyList(),
    val booklists: List<SeedBooklist> = emptyList(),
    val notifications: List<SeedNotification> = emptyList(),
    val cdks: Map<String, Int> = emptyMap(),
    val app: SeedApp,
    /** The invite text the About screen offers to copy. */
    val inviteText: String? = null,
)

@Serializable
class SeedCommunity(val id: String, val name: String, val description: String? = null)

@Serializable
class SeedBadge(
    val code: String,
    val name: String,
    val series: String? = null,
    val level: Int? = null,
    val conditionText: String? = null,
    /** Shown by itself once owned, and not worn by choice (a role badge). */
    val autoDisplay: Boolean = false,
)

@Serializable
class SeedUser(
    val publicId: String,
    val email: String,
    val password: String,
    val nickname: String,
    val level: Int = 1,
    val points: Int = 0,
    val tickets: Int = 0,
    val moderator: Boolean = false,
    val status: String = "ACTIVE",
    val bio: String? = null,
    val badges: List<String> = emptyList(),
    val worn: List<String> = emptyList(),
)

/** A reading platform the link preview knows: its host and the path shape of a book page. */
@Serializable
class SeedPlatform(val code: String, val name: String, val host: String, val bookPath: String)

@Serializable
class SeedBook(
    val id: String,
    val title: String,
    val author: String,
    val genre: String,
    val wordCount: Int? = null,
    val platform: String? = null,
    val officialUrl: String? = null,
    val serialStatus: String = "ONGOING",
    val summary: String? = null,
    val ingestionMode: String = "COLLECTED",
    val addedBy: String? = null,
    val daysAgo: Long = 30,
    val updatedDaysAgo: Long = 1,
    val classic: Boolean = false,
    val original: Boolean = false,
    val ratings: Map<String, Int> = emptyMap(),
    val votes: List<SeedVote> = emptyList(),
    val comments: List<SeedComment> = emptyList(),
    /** A still open genre vote: user → the genre (wire value) they chose. */
    val pendingVotes: Map<String, String>? = null,
)

@Serializable
class SeedVote(val user: String, val amount: Int, val daysAgo: Long = 0)

@Serializable
class SeedComment(
    val user: String,
    val content: String,
    val score: Int? = null,
    val likes: List<String> = emptyList(),
    val hoursAgo: Long = 1,
    val replies: List<SeedComment> = emptyList(),
)

@Serializable
class SeedCard(val book: String, val reason: String? = null)

@Serializable
class SeedFloor(
    val user: String,
    val content: String,
    val likes: List<String> = emptyList(),
    val books: List<SeedCard> = emptyList(),
    val children: List<SeedFloor> = emptyList(),
)

@Serializable
class SeedPost(
    val community: String,
    val user: String,
    val title: String,
    val content: String,
    val hoursAgo: Long = 1,
    val essence: Boolean = false,
    val pinned: String? = null,
    val likes: List<String> = emptyList(),
    val books: List<SeedCard> = emptyList(),
    val booklists: List<String> = emptyList(),
    val floors: List<SeedFloor> = emptyList(),
)

@Serializable
class SeedBooklist(
    val id: String,
    val user: String,
    val title: String,
    val description: String? = null,
    val books: List<SeedCard> = emptyList(),
    val favorites: List<String> = emptyList(),
    val comments: List<SeedComment> = emptyList(),
)

@Serializable
class SeedNotification(
    val user: String,
    val type: String,
    val title: String? = null,
    val content: String? = null,
    val actor: String? = null,
    val post: String? = null,
    val hoursAgo: Long = 1,
    val read: Boolean = false,
)

@Serializable
class SeedApp(
    val versionCode: Int,
    val versionName: String,
    val minSupportedVersionCode: Int = 0,
    val policyMinSupportedVersionCode: Int? = null,
    val changelogLines: List<String> = emptyList(),
)
