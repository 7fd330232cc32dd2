/*
 * Checks how ApiCall.parseError derives an error code and message from an HTTP status and a
 * response body.
 */
package com.valterix.novel.core.network

import com.valterix.novel.core.data.ApiErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiCallTest {
    @Test
    fun parseErrorPrefersWireCodeThenStatusAndFillsBlankMessages() {
        val wire = ApiCall.parseError(429, """{"error":{"code":"insufficient_balance","message":"余额不足"}}""")
        // A wire code in the envelope wins over the status: the lowercase "insufficient_balance"
        // still maps to VALIDATION_FAILED.
        assertEquals(ApiErrorCode.VALIDATION_FAILED, wire.code)
        assertEquals("余额不足", wire.message)

        // An unknown wire code gives UNKNOWN and does not fall back to the status.
        assertEquals(ApiErrorCode.UNKNOWN, ApiCall.parseError(429, """{"error":{"code":"X"}}""").code)

        val noEnvelope = ApiCall.parseError(401, "<html>gateway</html>")
        // A body that is not an envelope falls back on the status: 401 gives AUTH_REQUIRED with
        // that code's default message.
        assertEquals(ApiErrorCode.AUTH_REQUIRED, noEnvelope.code)
        assertEquals("请先完成邮箱认证", noEnvelope.message)

        val blank = ApiCall.parseError(409, """{"error":{"message":"  "}}""")
        assertEquals(ApiErrorCode.CONFLICT_VERSION, blank.code)
        // A blank message is replaced by the default message for CONFLICT_VERSION, which comes
        // from status 409.
        assertEquals("数据已被更新，请刷新后重试", blank.message)
    }
}
