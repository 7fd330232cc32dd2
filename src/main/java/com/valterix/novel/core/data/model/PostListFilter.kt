package com.valterix.novel.core.data.model

/** The post list pages of a community, in pager order. */
enum class PostListFilter {
    LATEST,
    HOT,
    ESSENCE,
}
