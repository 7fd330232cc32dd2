/*
 * Fills the detail state's move targets, but only when the post may be moved.
 */
package com.valterix.novel.feature.detail

internal suspend fun loadMoveTargets(
    canMovePost: Boolean,
    uiState: PostDetailState,
    communitiesLoader: suspend () -> List<Pair<String, String>>,
    postCommunityId: String,
) {
    if (!canMovePost) return
    // Excludes the post's current community and blank ids from the targets.
    uiState.moveTargets = communitiesLoader()
        .filter { (id, _) -> id != postCommunityId && id.isNotBlank() }
}
