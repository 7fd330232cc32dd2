/*
 * Shows the books whose genre is still open, pages more of them in as the user scrolls, and lets
 * the user vote on one through a dialog. PendingClassificationListScreen reads the list, paging
 * and error state from PendingClassificationViewModel and draws each candidate with
 * CandidateListCard. The card's buttons call back into the view model to expand opinions, or open
 * VoteDialog. The screen's only local state is which candidate the dialog is open for. The dialog
 * passes the picked genre, the trimmed reason and a per-dialog request key to the view model's
 * vote, which closes the dialog on success.
 */
package com.valterix.novel.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.PendingClassificationCard
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.SelectChip
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import java.util.UUID

/**
 * The when covers every enum entry, so adding a SuggestionChoice entry fails to compile until it
 * gets a label here. The same text appears on the card, in each opinion line and on the dialog's
 * chips.
 */
internal fun SuggestionChoice.label(): String = when (this) {
    SuggestionChoice.BAIHE -> "变百"
    SuggestionChoice.JIA -> "变嫁"
    SuggestionChoice.SINGLE -> "变单"
    SuggestionChoice.PURE_BAIHE -> "纯百"
    SuggestionChoice.OTHER -> "其他"
}

/**
 * 待分类书籍：类型未定的书，读者投票并写下依据，票数够了自动归类。可展开看其他参与者的判断。
 */
@Composable
fun PendingClassificationListScreen(
    viewModel: PendingClassificationViewModel,
    onBack: () -> Unit,
    onOpenBook: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null means no dialog is open. A non-null value is the candidate whose VoteDialog is shown at
    // the end of this function. It is kept with remember, not rememberSaveable, so an activity
    // recreation closes the dialog.
    val votingCandidate = remember { mutableStateOf<ClassificationCandidate?>(null) }
    // items is snapshot state, so reading it here recomposes the list whenever a page is appended
    // or a vote replaces a candidate.
    val items = viewModel.items
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "待分类书籍", onBack = onBack) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(NovelDimens.gutter),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
        ) {
            // The fixed keys "intro", "error", "more" and "empty" share one key space with
            // candidate ids. LazyColumn requires every key to be unique.
            item(key = "intro") {
                Text(
                    "这些书的类型还没定下来。投出你的判断并写明依据，票数足够后会自动归类。",
                    color = NovelTheme.extended.textLow,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Keying by candidateId lets animateItem and per-item remembered state follow a
            // candidate when the list changes. loadMore drops ids it already holds, so keys stay
            // unique across pages.
            items(items, key = { it.candidateId }) { candidate ->
                Box(modifier = Modifier.animateItem()) {
                    // Callbacks are remembered and recreated only when the view model or candidate changes
                    val onVote = remember(viewModel, candidate) {
                        {
                            // The old vote error is cleared before this candidate is marked as the one being
                            // voted on.
                            viewModel.voteError = null
                            // This makes the dialog block below non-null, which opens VoteDialog
                            // for this candidate.
                            votingCandidate.value = candidate
                        }
                    }
                    // This is read on every pass and not remembered, so the card shows the view model's
                    // current opinions.
                    val opinions = viewModel.opinions[candidate.candidateId]
                    // The lambda is rebuilt only for a new candidate, so CandidateListCard is not
                    // handed a fresh function object on every recomposition.
                    val onToggleOpinions = remember(viewModel, candidate) {
                        { viewModel.toggleOpinions(candidate.candidateId) }
                    }
                    val onRetryOpinions = remember(viewModel, candidate) {
                        { viewModel.retryOpinions(candidate.candidateId) }
                    }
                    // The card itself holds no state; expansion lives in viewModel.opinions and
                    // the vote in candidate.myChoice.
                    CandidateListCard(
                        candidate = candidate,
                        onOpen = onOpenBook,
                        onVote = onVote,
                        opinions = opinions,
                        onToggleOpinions = onToggleOpinions,
                        onRetryOpinions = onRetryOpinions,
                    )
                }
            }
            // The branches are tried in order. A failed page shows the error row instead of the
            // spinner. The spinner row stays until the last page is in. "Empty" is reached only
            // when there is no error, reachedEnd is true and no candidates came back.
            val error = viewModel.loadError
            when {
                error != null -> item(key = "error") {
                    // retry launches loadMore in viewModelScope, which clears loadError first. The
                    // spinner row then takes this row's place until reachedEnd or another failure.
                    ErrorView(message = error, onRetry = viewModel::retry, compact = true)
                }
                // The row stays while its page loads; leaving the list is what cancels the load.
                !viewModel.reachedEnd -> item(key = "more") {
                    // The effect starts when the row is composed and restarts when items.size
                    // changes. For example, a first page of 20 moves the size from 0 to 20, and if
                    // a cursor came back the row is still present, so the next page is requested.
                    // loadMore itself returns at once while a load is running or the end is
                    // reached.
                    LaunchedEffect(items.size, block = remember(viewModel) { LoadMoreAction(viewModel) })
                    LoadingView(modifier = Modifier.fillMaxWidth(), indicatorSize = 24.dp)
                }
                // Seen only after a completed load that returned no candidates and no cursor.
                items.isEmpty() -> item(key = "empty") {
                    EmptyView(message = "暂时没有待分类的书", hint = "新收录的书类型未定时会出现在这里")
                }
            }
        }
    }

    // Drawn outside the Scaffold so it overlays the whole screen. Dismissing clears the state, and
    // the next vote tap sets it again.
    votingCandidate.value?.let { candidate ->
        VoteDialog(
            candidate = candidate,
            viewModel = viewModel,
            onDismiss = { votingCandidate.value = null },
        )
    }
}

/** One candidate: the book, its vote count, my vote, and the opinions when expanded. */
@Composable
fun CandidateListCard(
    candidate: ClassificationCandidate,
    onOpen: (String) -> Unit,
    onVote: () -> Unit,
    opinions: OpinionsState?,
    onToggleOpinions: () -> Unit,
    onRetryOpinions: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    Column(modifier = modifier.fillMaxWidth()) {
        // A tap opens the book only when bookId is non-null; otherwise it does nothing.
        PendingClassificationCard(
            title = candidate.title,
            author = candidate.author.orEmpty(),
            onClick = { candidate.bookId?.let(onOpen) },
            suggestionCount = candidate.suggestionCount,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // myChoice comes from the server copy of the candidate, which vote replaces on
            // success, so this line updates after a vote.
            Text(
                candidate.myChoice?.let { "你投了「${it.label()}」" } ?: "你还没有投票",
                modifier = Modifier.weight(1f),
                color = extended.textLow,
                style = MaterialTheme.typography.bodySmall,
            )
            // opinions is null exactly when the card is collapsed. The view model's toggle removes
            // the entry or starts a load, which sets Loading.
            TextButton(onClick = onToggleOpinions) { Text(if (opinions == null) "看看大家的判断" else "收起") }
            TextButton(onClick = onVote) { Text(if (candidate.myChoice == null) "投票" else "改投") }
        }
        // A null state draws nothing below the buttons, which keeps collapsed cards short.
        when (opinions) {
            null -> Unit
            OpinionsState.Loading -> Text("正在加载…", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
            is OpinionsState.Failed -> Row(verticalAlignment = Alignment.CenterVertically) {
                // Retrying sets Loading again and refetches just this candidate's opinions.
                Text(opinions.message, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = onRetryOpinions) { Text("重试") }
            }
            is OpinionsState.Loaded -> Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                // A successful load with no opinions still shows a line, so the expanded card is
                // not blank.
                if (opinions.items.isEmpty()) {
                    Text("还没有人留下判断", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
                }
                // Each line is the choice label in corner brackets followed by the reason. A blank
                // reason gets a placeholder.
                opinions.items.forEach { opinion ->
                    Text(
                        "「${opinion.choice.label()}」" + opinion.reason.ifBlank { "（未写依据）" },
                        color = extended.textMid,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Holds the in-progress pick and reason locally, and leaves submission, the busy flag and errors
 * to the view model.
 */
@Composable
private fun VoteDialog(
    candidate: ClassificationCandidate,
    viewModel: PendingClassificationViewModel,
    onDismiss: () -> Unit,
) {
    // Starts from the user's current vote, so changing a vote preselects the old choice. The
    // remember key resets the pick when the dialog opens for another candidate.
    var choice by remember(candidate.candidateId) { mutableStateOf(candidate.myChoice) }
    // The reason always starts empty, and submit stays disabled until it has non-blank text.
    var reason by remember(candidate.candidateId) { mutableStateOf("") }
    // One key per opened dialog, so a retried submit counts once.
    val requestKey = remember(candidate.candidateId) { UUID.randomUUID().toString() }
    // Outside taps and back presses are ignored while a vote is in flight, so the dialog cannot
    // close before onDone or an error arrives.
    AlertDialog(
        onDismissRequest = { if (!viewModel.voting) onDismiss() },
        title = { Text("《${candidate.title}》是什么类型？") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3)) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                    verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
                ) {
                    // One chip per enum entry, in declaration order. Tapping the selected chip
                    // keeps it selected.
                    SuggestionChoice.entries.forEach { option ->
                        SelectChip(text = option.label(), selected = option == choice, onClick = { choice = option }, compact = true)
                    }
                }
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text(
                            "说说你的判断依据（会展示给其他参与者）"
                        )
                    },
                    minLines = 3,
                )
                // voteError is cleared when the dialog opens and again at the start of each vote,
                // so only the latest failure shows.
                viewModel.voteError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(NovelSpacing.s1))
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val picked = choice ?: return@TextButton
                    viewModel.vote(candidate, picked, reason.trim(), requestKey, onDone = onDismiss)
                },
                enabled = choice != null && reason.isNotBlank() && !viewModel.voting,
            ) { Text(if (viewModel.voting) "提交中…" else "提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !viewModel.voting) { Text("取消") } },
    )
}
