package com.valterix.novel.core.data

import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.prefs.DraftStore

/** The data sources the screens read through, as the app container built them. */
class AppDataSources(
    val communityRepository: CommunityRepository,
    val bookRepository: BookRepository,
    val shelfRepository: ShelfRepository,
    val booklistRepository: BooklistRepository,
    val postWriteRepository: PostWriteRepository,
    val moderationRepository: ModerationRepository,
    val notificationRepository: NotificationRepository,
    val accountRepository: AccountRepository,
    val rankingRepository: RankingRepository,
    val classificationRepository: ClassificationRepository,
    val draftStore: DraftStore,
    private val api: NovelApi,
    private val useFakeApi: Boolean,
) {
    /** Whether the sources serve demo data instead of the backend. */
    fun isDemo(): Boolean = useFakeApi

    /** One line per data source: what it serves and the class that serves it. */
    fun describeSources(): String = listOf(
        "community" to communityRepository,
        "book" to bookRepository,
        "shelf" to shelfRepository,
        "booklist" to booklistRepository,
        "postWrite" to postWriteRepository,
        "moderation" to moderationRepository,
        "notification" to notificationRepository,
        "account" to accountRepository,
        "ranking" to rankingRepository,
        "classification" to classificationRepository,
    ).joinToString("\n") { (role, source) -> "$role: ${source::class.java.simpleName}" }

    /** The site's invite text for the About screen; null when the server has none or cannot be reached. */
    suspend fun loadSiteInviteText(): String? = ApiCall.execute { api.siteInviteText() }.getOrNull()?.text
}
