package com.valterix.novel.feature.library

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ClassificationRepository
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.ClassificationOpinion
import com.valterix.novel.core.data.model.SuggestionChoice
import kotlinx.coroutines.launch

/** The opinions under one candidate, while they load, once loaded, or after a failed load. */
sealed class OpinionsState {
    data object Loading : OpinionsState()
    data class Loaded(val items: List<ClassificationOpinion>) : OpinionsState()
    data class Failed(val message: String) : OpinionsState()
}

/** Books waiting for their genre to be settled by vote, paged by cursor. */
class PendingClassificationViewModel(
    private val repository: ClassificationRepository,
) : ViewModel() {
    var items by mutableStateOf<List<ClassificationCandidate>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    var loadError by mutableStateOf<String?>(null)
        private set
    /** True once the last page is in. */
    var reachedEnd by mutableStateOf(false)
        private set
    var voting by mutableStateOf(false)
        private set
    var voteError by mutableStateOf<String?>(null)
    /** The opinions shown under each expanded candidate, by candidate id. */
    val opinions = mutableStateMapOf<String, OpinionsState>()

    private var nextCursor: String? = null

    /** Loads the next page; nothing while loading or at the end. */
    suspend fun loadMore() {
        if (loading || reachedEnd) return
        loading = true
        loadError = null
        try {
            when (val result = repository.listCandidates(nextCursor)) {
                is ApiResult.Success -> {
                    val known = items.mapTo(mutableSetOf()) { it.candidateId }
                    items = items + result.data.items.filter { known.add(it.candidateId) }
                    nextCursor = result.data.nextCursor
                    reachedEnd = nextCursor == null
                }
                is ApiResult.Failure -> loadError = result.error.message
            }
        } finally {
            // Also when the caller is cancelled, so the page can be asked for again.
            loading = false
        }
    }

    fun retry() {
        viewModelScope.launch { loadMore() }
    }

    fun toggleOpinions(candidateId: String) {
        if (opinions.remove(candidateId) == null) retryOpinions(candidateId)
    }

    fun retryOpinions(candidateId: String) {
        opinions[candidateId] = OpinionsState.Loading
        viewModelScope.launch {
            opinions[candidateId] = when (val result = repository.classificationOpinions(candidateId)) {
                is ApiResult.Success -> OpinionsState.Loaded(result.data)
                is ApiResult.Failure -> OpinionsState.Failed(result.error.message)
            }
        }
    }

    /** Votes [choice] on [candidate]; the answered candidate replaces it and [onDone] runs. */
    fun vote(
        candidate: ClassificationCandidate,
        choice: SuggestionChoice,
        reason: String,
        requestKey: String,
        onDone: () -> Unit,
    ) {
        voting = true
        voteError = null
        viewModelScope.launch {
            val result = repository.submitSuggestion(candidate.candidateId, choice, reason, candidate.statusVersion, requestKey)
            voting = false
            when (result) {
                is ApiResult.Success -> {
                    items = items.map { if (it.candidateId == result.data.candidateId) result.data else it }
                    // Opinions shown before the vote are stale now.
                    if (opinions.containsKey(candidate.candidateId)) retryOpinions(candidate.candidateId)
                    onDone()
                }
                is ApiResult.Failure -> voteError = result.error.message
            }
        }
    }
}
