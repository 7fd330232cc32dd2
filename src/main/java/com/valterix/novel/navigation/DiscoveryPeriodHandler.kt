/*
 * Function object that forwards each rank period it receives to the view model's
 * onDiscoveryPeriodChange.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel
import com.valterix.novel.RankPeriod

internal class DiscoveryPeriodHandler(
    private val viewModel: AppViewModel,
) : (RankPeriod) -> Unit {
    override fun invoke(period: RankPeriod) = viewModel.onDiscoveryPeriodChange(period)
}
