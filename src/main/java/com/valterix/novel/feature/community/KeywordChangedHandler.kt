/*
 * Forwards each search keyword change to the view model as a callback.
 */
package com.valterix.novel.feature.community

internal class KeywordChangedHandler(
    private val viewModel: CommunityHomeViewModel,
) : (String) -> Unit {
    override fun invoke(keyword: String) = viewModel.onKeywordChanged(keyword)
}
