/*
 * Shows the account's submissions as a list screen with a back bar, retry and an empty state. The
 * repository result is loaded into Compose state, and a shared paged list panel decides whether to
 * show a loading, error, empty or filled view. The panel draws each submission as a row with a
 * cover, a title, a review label, an author and platform line, and a creation time. Private
 * helpers turn raw codes into display labels and pass unrecognised codes through unchanged.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.SubmissionDto
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.PagedListPanel
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.platformDisplayName
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.util.formatIsoMinute

@Composable
fun MySubmissionsScreen(
    accountRepository: AccountRepository,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bumping the key re-runs the load (retry).
    var reloadKey by remember { mutableIntStateOf(0) }
    // The state starts as null, so the panel's first frame gets null until the repository returns.
    // A change to either key cancels the running producer and starts a new one. The state is
    // remembered without keys, so on retry it keeps showing the previous result until the new one
    // is assigned.
    val state by produceState<ApiResult<PageDto<SubmissionDto>>?>(initialValue = null, accountRepository, reloadKey) {
        // Each run replaces the whole value with one call's result, so only the single page
        // returned by this call is ever shown.
        value = accountRepository.mySubmissions(50)
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "我的提交", onBack = onBack) },
    ) { inner ->
        PagedListPanel(
            state = state,
            contentPadding = inner,
            onRetry = { reloadKey++ },
            emptyMessage = "还没有提交记录",
            emptyHint = "在书库里「手动加书」后，提交会出现在这里",
            key = { it.submissionId },
            row = { dto -> SubmissionRow(dto) },
        )
    }
}

@Composable
private fun SubmissionRow(dto: SubmissionDto) {
    val extended = NovelTheme.extended
    // The rejected label shows when bookStatus is EXCLUDED in any letter case, or when
    // reviewStatus is exactly "REJECTED". Every other combination shows the review status's label.
    val rejected = dto.bookStatus.equals("EXCLUDED", ignoreCase = true) ||
        dto.reviewStatus == "REJECTED"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.Gutter, vertical = NovelSpacing.S3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a null title falls back to the placeholder text here, so a blank title passes
        // through as is, unlike the header title below.
        BookCoverPlaceholder(
            title = dto.bookTitle ?: "未知书名",
            width = 52.dp,
            height = 70.dp,
            coverUrl = dto.bookCoverUrl,
        )
        Spacer(Modifier.width(NovelSpacing.S3))
        // The column takes whatever width remains after the fixed 52 dp cover and the spacer, so
        // long text gets truncated instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title falls back from a non-blank title to a non-blank book id, then to a
                // generic label. For example, a title of "  " with a bookId of "b1" shows "b1".
                Text(
                    text = dto.bookTitle?.takeIf { it.isNotBlank() }
                        ?: dto.bookId?.takeIf { it.isNotBlank() }
                        ?: "书目提交",
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(NovelSpacing.S2))
                // The rejected check takes precedence. For example, bookStatus "excluded" with
                // reviewStatus "APPROVED" shows the rejected text in the error colour, not the
                // approved label.
                Text(
                    text = if (rejected) "驳回" else statusLabel(dto.reviewStatus),
                    color = if (rejected) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.primary
                    },
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // A blank author counts as absent, so it adds no stray separator.
            val author = dto.bookAuthor?.takeIf { it.isNotBlank() }
            val platform = platformDisplayName(dto.bookPlatform)
            // Author "A" with platform "P" gives "A · P", and either one alone appears without the
            // dot. If both are null, the result is empty, and the line and its spacer are skipped.
            val meta = listOfNotNull(author, platform).joinToString(" · ")
            if (meta.isNotEmpty()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = meta,
                    style = MaterialTheme.typography.labelLarge,
                    color = extended.textLow,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(2.dp))
            Text(
                text = formatIsoMinute(dto.createdAt, withYear = true),
                style = MaterialTheme.typography.labelLarge.asNumStyle(),
                color = extended.textLow,
            )
        }
    }
}

private fun kindLabel(raw: String?): String = when (raw) {
    "MANUAL_ADD" -> "手动添加书目"
    "EDIT" -> "书目信息修正"
    null, "" -> "书目提交"
    else -> raw
}

/**
 * Null and empty both map to the unknown label, while codes not listed here are shown raw, for
 * example "ON_HOLD" stays "ON_HOLD".
 */
private fun statusLabel(raw: String?): String = when (raw) {
    "PENDING" -> "待审核"
    "APPROVED" -> "已通过"
    "REJECTED" -> "已驳回"
    null, "" -> "未知状态"
    else -> raw
}
