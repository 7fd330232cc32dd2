/*
 * Persists the chosen library category by delegating to the preference store, suspending until
 * that store's write returns.
 */
package com.valterix.novel.feature.bookshelf

import com.valterix.novel.core.data.model.LibraryCategory
import com.valterix.novel.core.prefs.LibraryPreferenceStore

/** 将所选分类写入 preference store。 */
internal suspend fun writeLibraryCategory(
    libraryPreferenceStore: LibraryPreferenceStore,
    category: LibraryCategory,
) {
    libraryPreferenceStore.writeCategory(category)
}
