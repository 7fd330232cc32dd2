/*
 * Checks that toPageState turns a success into Success and keeps isDemo. AUTH_REQUIRED and
 * ACTIVATION_REQUIRED become NeedAuth, and other failure codes become Error, each keeping the code
 * and the message.
 */
package com.valterix.novel.core.ui.state

import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.failure
import org.junit.Assert.assertEquals
import org.junit.Test

class PageStateTest {
    @Test
    fun onlyAuthCodesAskForSignIn() {
        assertEquals(PageState.Success(3, isDemo = true), ApiResult.Success(3).toPageState(isDemo = true))
        assertEquals(
            PageState.NeedAuth(ApiErrorCode.AUTH_REQUIRED, "请登录"),
            failure(ApiErrorCode.AUTH_REQUIRED, "请登录").toPageState(),
        )
        assertEquals(
            PageState.NeedAuth(ApiErrorCode.ACTIVATION_REQUIRED, "未激活"),
            failure(ApiErrorCode.ACTIVATION_REQUIRED, "未激活").toPageState(),
        )
        // FORBIDDEN is refused access, yet it still maps to Error and not to NeedAuth.
        assertEquals(
            PageState.Error(ApiErrorCode.FORBIDDEN, "无权限"),
            failure(ApiErrorCode.FORBIDDEN, "无权限").toPageState(),
        )
    }
}
