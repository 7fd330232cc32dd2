package com.valterix.novel.core.data.model

/** A book waiting for the community to settle its genre. */
data class ClassificationCandidate(
    val candidateId: String,
    /** Sent back with a vote, so a vote on a changed candidate is refused. */
    val statusVersion: Long,
    val bookId: String? = null,
    val title: String = "",
    val author: String? = null,
    val suggestionCount: Int = 0,
    /** The current user's vote; null before voting. */
    val myChoice: SuggestionChoice? = null,
)

/** A book's classification state: settled, or the candidate still open for votes. */
data class ClassificationContext(
    val classified: Boolean,
    val candidate: ClassificationCandidate?,
)

/** One participant's vote on a candidate, as shown to other participants. */
data class ClassificationOpinion(
    val choice: SuggestionChoice,
    val reason: String,
)

/** A vote the current user cast. */
data class ClassificationSuggestion(
    val candidateId: String,
    val choice: SuggestionChoice,
)

/** The genre a classification vote or report proposes. */
enum class SuggestionChoice {
    BAIHE,
    JIA,
    SINGLE,
    PURE_BAIHE,
    OTHER,
}
