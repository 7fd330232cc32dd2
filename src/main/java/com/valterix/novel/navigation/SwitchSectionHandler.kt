/*
 * Function object that passes each community section it receives to the view model's
 * switchSection.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel
import com.valterix.novel.core.model.CommunitySection

internal class SwitchSectionHandler(
    private val viewModel: AppViewModel,
) : (CommunitySection) -> Unit {
    override fun invoke(section: CommunitySection) = viewModel.switchSection(section)
}
