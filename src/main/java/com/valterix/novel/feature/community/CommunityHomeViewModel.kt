package com.valterix.novel.feature.community

/**
 * Keyword changes wait 300 ms after the last edit before being acted on.
 */
private const val KEYWORD_DEBOUNCE_MS = 300L
