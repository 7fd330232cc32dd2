package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityRepository

/**
 * 拉取版块, 然后映射为「 id→name」的 pairs。任何失败都返回空列表。
 */
internal suspend fun listCommunityOptions(repository: CommunityRepository): List<Pair<String, String>> =
    when (val result = repository.listCommunities()) {
        is ApiResult.Success -> result.data.map { it.id to it.name }
        is ApiResult.Failure -> emptyList()
    }
