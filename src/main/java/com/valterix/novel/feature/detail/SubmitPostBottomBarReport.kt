/*
 * Sends a report from the post bottom bar and stores the result in reportedState.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState

suspend fun submitPostBottomBarReport(
    submitter: ReportSubmitter,
    reportTargetType: String,
    reportTargetId: String,
    reason: ReportReason,
    detail: String?,
    reportedState: MutableState<Boolean>,
) {
    // An exception from submit counts as false, so reportedState is always assigned and nothing is
    // rethrown.
    val submitted = runCatching {
        submitter.submit(reportTargetType, reportTargetId, reason, detail)
    }.getOrDefault(false)
    reportedState.value = submitted
}
