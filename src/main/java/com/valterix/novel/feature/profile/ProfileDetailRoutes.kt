package com.valterix.novel.feature.profile

/** Detail routes inside the profile tab; they match the patterns AppNavHost registers there. */
object ProfileDetailRoutes {
    /**
     * Null focus values become empty strings, so the focus and focusFloor query keys are always
     * present and match the post detail pattern.
     */
    fun postDetail(postId: String, sourceLabel: String, focusAnchor: String?, focusFloorId: Int?) =
        "profile/post/$postId?source=$sourceLabel&focus=${focusAnchor.orEmpty()}" +
            "&focusFloor=${focusFloorId?.toString().orEmpty()}"
}
