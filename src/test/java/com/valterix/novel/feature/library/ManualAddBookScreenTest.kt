package com.valterix.novel.feature.library

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManualAddBookScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun aLinkIsPreviewedFiledUnderAGenreAndAKnownBookCannotBeAddedAgain() {
        app.signIn("lin@example.com")
        compose.setContent {
            NovelTheme { ManualAddBookScreen(bookRepository = app.sources.bookRepository, onBack = {}) }
        }
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("https://book.qidian.com/book/1001")
        compose.onNodeWithText("抓取书籍信息").performClick()
        compose.awaitText("这本书已经在书库中了，不必重复添加")
        compose.onNodeWithText("提交").assertIsNotEnabled()

        field.performTextClearance()
        field.performTextInput("https://book.qidian.com/book/9999")
        compose.onNodeWithText("抓取书籍信息").performClick()
        compose.awaitText("未能从链接识别书名，请手动填写")
        compose.onNodeWithText("变百").performClick()
        compose.onNodeWithText("提交").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.awaitText("已加入书库（变百）")
        val manual = runBlocking { app.sources.bookRepository.queryLibrary(LibraryQuery(q = "未命名作品")) as ApiResult.Success }
        assertTrue(manual.data.items.isNotEmpty())
    }
}
