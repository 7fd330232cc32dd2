package com.valterix.novel.feature.detail

/** 返回空的字符串键值对列表。 */
internal suspend fun emptyPairList(): List<Pair<String, String>> = emptyList()
