package com.valterix.novel.core.data

/** Today's recommendation tickets: the day's quota, the balance left, those used, and the quota level. */
data class TicketQuota(
    val quota: Int,
    val balance: Int,
    val used: Int,
    val level: Int,
)
