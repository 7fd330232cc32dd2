/*
 * Drives ManualAddBookScreen and then MySubmissionsScreen within one composition, switching
 * between them with a state flag once the add has succeeded. First, a link to a book already in
 * the library is refused and submitting stays disabled. Then a share text with a new title is
 * fetched, filed under a genre and confirmed. Finally, a library query and the submissions list
 * are checked for the new book.
 */
package com.valterix.novel.feature.library

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.mainThreadComposeRule
import com.valterix.novel.feature.profile.MySubmissionsScreen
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
    val compose = mainThreadComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun aShareTextIsPreviewedFiledUnderAGenreAndListedInMySubmissions() {
        app.signIn("lin@example.com")
        // Setting added to true later swaps the content to the submissions screen without a second
        // setContent, which the rule allows only once per test.
        var added by mutableStateOf(false)
        compose.setContent {
            NovelTheme {
                if (added) {
                    MySubmissionsScreen(accountRepository = app.sources.accountRepository, onBack = {})
                } else {
                    ManualAddBookScreen(bookRepository = app.sources.bookRepository, onBack = {})
                }
            }
        }
        // The link field is the only set-text node at this point; the same reference is reused
        // after it is cleared.
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("https://book.qidian.com/book/1001")
        compose.onNodeWithText("抓取书籍信息").performClick()
        compose.awaitText("这本书已经在书库中了，不必重复添加")
        // A book already in the library leaves the submit button disabled.
        compose.onNodeWithText("提交").assertIsNotEnabled()

        field.performTextClearance()
        // A platform's share text: the title in 《》 and the book's link.
        field.performTextInput("我在看《雨夜书店》，快来一起读：https://book.qidian.com/book/9999")
        compose.onNodeWithText("抓取书籍信息").performClick()
        compose.awaitText("雨夜书店")
        compose.onNodeWithText("变百").performClick()
        compose.onNodeWithText("提交").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.awaitText("已加入书库（变百）")
        // Queries the library by title to check that the book was stored, not only announced; the
        // cast fails the test if the query returns an error.
        val manual = runBlocking { app.sources.bookRepository.queryLibrary(LibraryQuery(q = "雨夜书店")) as ApiResult.Success }
        assertTrue(manual.data.items.isNotEmpty())

        added = true
        compose.awaitText("雨夜书店")
        // Filed, not yet reviewed: its review status, not 已入库.
        compose.awaitText("待审核")
    }
}
