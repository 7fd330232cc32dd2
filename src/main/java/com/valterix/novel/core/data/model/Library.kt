package com.valterix.novel.core.data.model

/**
 * A library search. Null or empty filters leave that filter out; [finishedOnly] applies only when
 * no [serialStatus] is given.
 */
data class LibraryQuery(
    val q: String? = null,
    val searchField: SearchField = SearchField.BOTH,
    /** Genre wire values, as in [LibraryCategory.wire]. */
    val genres: Set<String>? = null,
    val ingestionMode: IngestionMode? = null,
    val serialStatus: String? = null,
    val finishedOnly: Boolean = false,
    val platforms: Set<String>? = null,
    val updatedWithinDays: Int? = null,
    val wordRange: LibraryWordRange? = null,
    val sort: LibrarySort = LibrarySort.UPDATED,
    val direction: SortDirection = SortDirection.DESC,
    val cursor: String? = null,
)

enum class SearchField {
    TITLE,
    AUTHOR,
    BOTH,
}

/** How a book came into the library; sent by name. */
enum class IngestionMode {
    COLLECTED,
    MANUAL,
}

/** The library's genre tabs; [wire] is the genre filter value, null for all genres. */
enum class LibraryCategory(val wire: String?) {
    ALL(null),
    BIAN_BAI("BIAN_BAI"),
    BIAN_JIA("BIAN_JIA"),
    BIAN_DAN("BIAN_DAN"),
    PURE_BAI("PURE_BAI"),
    OTHER("OTHER"),
}

/** Library sort keys; sent by name. */
enum class LibrarySort {
    UPDATED,
    ADDED,
    RATING,
    WORD_COUNT,
}

enum class SortDirection {
    ASC,
    DESC,
}

/** Word-count bands; [wire] is "min_max" in characters, an empty end meaning no bound. */
enum class LibraryWordRange(val wire: String) {
    UNDER_300K("0_300000"),
    FROM_300K_TO_1M("300000_1000000"),
    FROM_1M_TO_2M("1000000_2000000"),
    OVER_2M("2000000_"),
}
