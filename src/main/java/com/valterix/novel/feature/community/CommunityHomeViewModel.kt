/*
 * Holds the state of one community's home screen in a single Compose-observed uiState, which every
 * change replaces with a copy: the home data, the list of all communities, and one paged post list
 * per filter. load resets the state and fetches the communities and the home in two parallel
 * coroutines. Only once the home succeeds does it start the selected filter's first page through
 * loadMore. Filter and keyword changes also go through loadMore, and keyword edits are debounced
 * and wipe every list. contextVersion comes first from the home and then from each page and is
 * sent with every page request. A later page that reports a different version triggers a full
 * reload.
 */
package com.valterix.novel.feature.community

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityHome
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.data.model.PostListFilter
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.ui.state.PageState
import com.valterix.novel.core.ui.state.toPageState
import com.valterix.novel.navigation.listCommunityOptions
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each new keyword edit within this window cancels the wait, so only the last edit in a burst
 * clears the lists and refetches.
 */
private const val KEYWORD_DEBOUNCE_MS = 300L

/**
 * Requested on every page, first or later.
 */
private const val POST_PAGE_SIZE = 20

/** One filter page's posts; [loaded] turns true after its first answer, success or not. */
data class PostListState(
    val items: List<PostSummary> = emptyList(),
    val nextCursor: String? = null,
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
)

/**
 * Holds entries only for filters that have been touched; list() gives an empty default for the
 * rest.
 */
data class CommunityHomeUiState(
    val communityId: String? = null,
    /** The community's home (pinned posts, context version); null while it loads. */
    val home: PageState<CommunityHome>? = null,
    val communities: List<Community> = emptyList(),
    val filter: PostListFilter = PostListFilter.LATEST,
    val keyword: String = "",
    val lists: Map<PostListFilter, PostListState> = emptyMap(),
) {
    /**
     * The default has loading and loaded both false, so loadMore treats an untouched filter as
     * needing its first page.
     */
    fun list(filter: PostListFilter): PostListState = lists[filter] ?: PostListState()
}

/** A community's post lists, one per [PostListFilter], searched by keyword and paged by cursor. */
class CommunityHomeViewModel(
    private val repository: CommunityRepository,
    private val isDemo: Boolean,
) : ViewModel() {
    var uiState by mutableStateOf(CommunityHomeUiState())
        private set

    /** The app's community refresh token that this home last reloaded for. */
    var appliedRefreshToken = 0

    /**
     * Sent with every page request; set from a successful home and then from each successful page.
     */
    private var contextVersion = 0L
    /**
     * The pending debounce, cancelled and replaced on each keyword change.
     */
    private var keywordJob: Job? = null
    /**
     * At most one page request per filter, cancelled as a group whenever the lists are wiped.
     */
    private val listJobs = mutableMapOf<PostListFilter, Job>()

    /** Opens [communityId]; the same id again only reloads when [force] is set. */
    fun load(communityId: String, force: Boolean = false) {
        // A failed or still-loading home for the same id is fetched again even without force.
        if (!force && uiState.communityId == communityId && uiState.home is PageState.Success) return
        // Filter and keyword survive the reset; only the home and the lists are cleared.
        listJobs.values.forEach { it.cancel() }
        listJobs.clear()
        uiState = uiState.copy(communityId = communityId, home = null, lists = emptyMap())
        // A failed community fetch is ignored and leaves the previous communities in place.
        viewModelScope.launch {
            (repository.listCommunities() as? ApiResult.Success)?.let { uiState = uiState.copy(communities = it.data) }
        }
        viewModelScope.launch {
            val home = repository.getCommunityHome(communityId)
            // Drops the answer if a load for another id began meanwhile.
            if (uiState.communityId != communityId) return@launch
            (home as? ApiResult.Success)?.let { contextVersion = it.data.contextVersion }
            uiState = uiState.copy(home = home.toPageState(isDemo))
            // Only the current filter gets its first page here; the others wait for
            // onFilterChanged.
            if (home is ApiResult.Success) loadMore(uiState.filter)
        }
    }

    fun refresh() {
        // Does nothing before any community is opened.
        uiState.communityId?.let { load(it, force = true) }
    }

    fun onFilterChanged(filter: PostListFilter) {
        uiState = uiState.copy(filter = filter)
        // A filter that has already answered keeps its list, even a failed one, and is not
        // refetched here.
        if (!uiState.list(filter).loaded) loadMore(filter)
    }

    fun onKeywordChanged(keyword: String) {
        uiState = uiState.copy(keyword = keyword)
        keywordJob?.cancel()
        keywordJob = viewModelScope.launch {
            delay(KEYWORD_DEBOUNCE_MS)
            // Every list was fetched under the old keyword, so all are dropped, but only the
            // current filter is refetched.
            listJobs.values.forEach { it.cancel() }
            listJobs.clear()
            uiState = uiState.copy(lists = emptyMap())
            loadMore(uiState.filter)
        }
    }

    /** Loads the next page of [filter]'s list (the first page when nothing is loaded yet). */
    fun loadMore(filter: PostListFilter) {
        val communityId = uiState.communityId ?: return
        // No page loads until the home has succeeded.
        if (uiState.home !is PageState.Success) return
        val current = uiState.list(filter)
        // Stops while a request is pending or at the real end. For example, loaded=true,
        // nextCursor=null and error=null returns, but the same state with an error set goes on and
        // retries.
        if (current.loading || (current.loaded && current.nextCursor == null && current.error == null)) return
        updateList(filter) { it.copy(loading = true, error = null) }
        // A blank or whitespace-only keyword is sent as null.
        val keyword = uiState.keyword.trim().takeIf { it.isNotEmpty() }
        listJobs[filter] = viewModelScope.launch {
            // current.nextCursor is null for a first page.
            val result = repository.getPosts(
                communityId = communityId,
                contextVersion = contextVersion,
                cursor = current.nextCursor,
                pageSize = POST_PAGE_SIZE,
                filter = filter.name,
                keyword = keyword,
            )
            when (result) {
                is ApiResult.Success -> {
                    val page = result.data
                    // The list was cut under another context (e.g. the pinned posts changed): start again.
                    if (current.loaded && page.contextVersion != contextVersion) {
                        // A forced load that wipes all lists and refetches the home.
                        refresh()
                        return@launch
                    }
                    contextVersion = page.contextVersion
                    updateList(filter) {
                        // Drops posts already shown and repeats within the page: with shown ids
                        // {a, b}, a page [b, c, c] adds c once.
                        val seen = it.items.mapTo(mutableSetOf()) { post -> post.postId }
                        PostListState(
                            items = it.items + page.items.filter { post -> seen.add(post.postId) },
                            nextCursor = page.nextCursor,
                            loaded = true,
                        )
                    }
                }
                is ApiResult.Failure -> updateList(filter) {
                    // Items and cursor are kept, so the next loadMore retries the same page.
                    it.copy(loading = false, loaded = true, error = result.error.message)
                }
            }
        }
    }

    /** The communities a post can be moved to, as (id, name). */
    suspend fun moveTargetOptions(): List<Pair<String, String>> =
        listCommunityOptions(repository).filter { it.first != uiState.communityId }

    private fun updateList(filter: PostListFilter, change: (PostListState) -> PostListState) {
        // Applies the change to the list as it is now, not as it was when the request began.
        uiState = uiState.copy(lists = uiState.lists + (filter to change(uiState.list(filter))))
    }
}
