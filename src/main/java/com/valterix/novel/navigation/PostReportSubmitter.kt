/*
 * Adapts the write repository to the report form's submit contract, reducing each outcome to a
 * boolean.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.feature.detail.ReportReason
import com.valterix.novel.feature.detail.ReportSubmitter
import java.util.UUID

/**
 * 帖子反馈表单的 ReportSubmitter。每次提交生成新 Idempotency-Key。
 * 没有仓库时返回 false。
 */
class PostReportSubmitter(private val postWriteRepository: PostWriteRepository?) : ReportSubmitter {
    override suspend fun submit(
        targetType: String,
        targetId: String,
        reason: ReportReason,
        detail: String?,
    ): Boolean {
        val repo = postWriteRepository ?: return false
        // A fresh key per call ties idempotency to this single submission, not to the report
        // content.
        val result = repo.report(
            targetType = targetType,
            targetId = targetId,
            reasonCode = reason.code,
            detail = detail,
            idempotencyKey = UUID.randomUUID().toString(),
        )
        // Failure details are discarded; callers learn only whether the report succeeded.
        return result is ApiResult.Success
    }
}
