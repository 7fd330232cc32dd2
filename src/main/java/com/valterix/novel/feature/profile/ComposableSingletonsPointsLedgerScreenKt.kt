package com.valterix.novel.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.valterix.novel.core.network.LedgerEntryDto
import com.valterix.novel.core.network.TicketLedgerEntryDto

// Lambdas hoisted out of the list item slots in `PointsLedgerScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsPointsLedgerScreenKt {
    // -- PointsLedgerScreen.kt --
    internal val lambda455504873: @Composable (LedgerEntryDto) -> Unit =
        composableLambdaInstance(455504873, false, @Composable fun(it: LedgerEntryDto) {
            LedgerRow(it)
        }) as @Composable (LedgerEntryDto) -> Unit

    /**
     * Ticket entries have their own DTO type and row. The parameter types differ, so neither slot
     * can stand in for the other.
     */
    internal val lambda_589589503: @Composable (TicketLedgerEntryDto) -> Unit =
        composableLambdaInstance(-589589503, false, @Composable fun(it: TicketLedgerEntryDto) {
            TicketLedgerRow(it)
        }) as @Composable (TicketLedgerEntryDto) -> Unit
}
