/*
 * Edits one community's avatar and one-line intro. It first fetches the whole community list,
 * finds the entry whose id matches, and shows a loading, failure or not-found view until that
 * succeeds. The found community's server values seed a local draft. The avatar uploader writes a
 * new URL into that draft without saving anything. Save is enabled only while the draft differs
 * from the server values. Save sends the changed fields through the moderation repository and
 * calls onSaved on success.
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.ModerationRepository
import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.ui.components.EmptyState
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.PrimaryButton
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.UiIcon
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.profile.rememberAvatarUploader

import kotlinx.coroutines.launch

/**
 * The limit is checked against String.length, which counts UTF-16 code units, so a character
 * outside the Basic Multilingual Plane uses two of the 50.
 */
private const val COMMUNITY_INTRO_MAX = 50

/**
 * 编辑板块资料：可改**头像**（经 [rememberAvatarUploader] 上传）和**一句话简介**（≤50 字，超长的输入不接受）。
 * [communityRepository] 只用来取当前 [Community]（从板块列表里按 id 找）；保存走
 * [ModerationRepository.updateCommunityProfile]，只传改动过的头像/简介，没改的字段传 null。
 */
@Composable
fun EditCommunityProfileScreen(
    communityId: String,
    communityRepository: CommunityRepository?,
    moderationRepository: ModerationRepository?,
    accountRepository: AccountRepository? = null,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val extended = NovelTheme.extended
    // Loading starts true only when there is a repository to query. With a null repository,
    // produceState returns at once, so the screen goes straight to the not-found view.
    var loading by remember(communityId) { mutableStateOf(communityRepository != null) }
    var loadError by remember(communityId) { mutableStateOf<String?>(null) }
    // Keyed on communityId, so a new id cancels the old fetch and starts a new one. There is no
    // single-community lookup; the whole list is fetched and the first entry with a matching id is
    // taken.
    val community by produceState<Community?>(initialValue = null, communityId) {
        val repo = communityRepository ?: return@produceState
        val result = repo.listCommunities()
        // loadError is written before loading becomes false. When the spinner disappears, the
        // failure view can therefore be chosen over the not-found view.
        if (result is ApiResult.Failure) loadError = result.error.message
        value = (result as? ApiResult.Success)?.data?.firstOrNull { it.id == communityId }
        loading = false
    }
    val current = community
    // While the list loads, when the call fails, when no id matches and when communityRepository
    // is null, community stays null: loading and a failure get their own views.
    if (current == null) {
        Scaffold(modifier = modifier.fillMaxSize(), topBar = { ScreenBar("编辑本版资料", onBack = onBack) }) {
            when {
                loading -> LoadingView(modifier = Modifier.padding(it))
                // orEmpty is needed because loadError is a delegated var, so the null check in the
                // when branch does not smart-cast it.
                loadError != null -> EmptyState(title = "加载失败", desc = loadError.orEmpty(), icon = UiIcon.Tag, modifier = Modifier.padding(it))
                else -> EmptyState(title = "找不到这个板块", desc = "可能已被删除", icon = UiIcon.Tag, modifier = Modifier.padding(it))
            }
        }
        // Returning here means the draft state and the uploader below are only created once a
        // community has been found.
        return
    }

    // The draft is keyed on current.id, so it restarts from the server values when a different community
    // loads. Recompositions for the same id keep the user's edits.
    var avatarUrl by remember(current.id) { mutableStateOf(current.avatarUrl) }
    var intro by remember(current.id) { mutableStateOf(current.description.orEmpty()) }
    // Unlike the draft fields, these are not keyed on the id, so they persist if the screen
    // switches to another community.
    var saving by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // The upload callback only moves the returned URL into the draft and clears any earlier save
    // error. The community keeps its old avatar until Save succeeds.
    val avatar = rememberAvatarUploader(
        accountRepository,
        onUploaded = { url ->
            avatarUrl = url
            message = "头像已就绪，点「保存」生效"
            error = null
            null
        },
    )

    // The comparison uses the trimmed intro, and a null server description counts as "". For
    // example, with description "Fantasy fans", typing "Fantasy fans  " leaves introChanged false
    // and Save stays disabled. Clearing a non-empty intro makes introChanged true, and "" is then
    // sent.
    val introTrim = intro.trim()
    val introChanged = introTrim != current.description.orEmpty()
    val avatarChanged = avatarUrl != current.avatarUrl
    val canSave = !saving && (introChanged || avatarChanged)

    val typography = MaterialTheme.typography

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                title = "编辑本版资料",
                onBack = onBack,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(NovelDimens.gutter),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                current.name,
                color = extended.textHi,
                style = typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
            )

            // ── 板块头像 ─────────────────────────────────────────────────
            Text("板块头像", color = extended.textHi, style = typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Taps are disabled while an upload or crop is in progress, so a second pick
                // cannot start over the first.
                CommunityAvatar(
                    name = current.name,
                    avatarUrl = avatarUrl,
                    fallbackGlyph = current.name,
                    size = 64.dp,
                    cornerRadius = 18.dp,
                    fontSize = 24.sp,
                    onClick = { avatar.pick() },
                    enabled = !avatar.state.value.uploading && !avatar.state.value.cropping,
                )
                Spacer(Modifier.width(NovelSpacing.s3))
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        when {
                            avatar.state.value.uploading -> "上传中…"
                            avatar.state.value.cropping -> "裁切中…"
                            else -> "点击更换板块头像"
                        },
                        color = extended.textMid,
                        style = typography.bodyMedium,
                    )
                    Text("从相册选图，可本地裁切后再上传", color = extended.textLow, style = typography.bodySmall)
                }
            }
            avatar.state.value.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = typography.bodySmall)
            }

            // ── 一句话简介 ───────────────────────────────────────────────
            Text("板块简介", color = extended.textHi, style = typography.titleMedium)
            // An edit that would exceed the limit is dropped whole, not truncated. For example, a
            // paste that would make the text 51 characters leaves the field unchanged.
            OutlinedTextField(
                value = intro,
                onValueChange = { text -> if (text.length <= COMMUNITY_INTRO_MAX) intro = text },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("简介（≤$COMMUNITY_INTRO_MAX 字）") },
                minLines = 3,
            )
            // The counter shows the untrimmed length, so leading and trailing spaces count toward
            // 50 even though they are trimmed before saving.
            Text(
                "${intro.length} / $COMMUNITY_INTRO_MAX",
                color = extended.textLow,
                style = typography.labelSmall,
            )

            // canSave already blocks repeated taps while saving. The null repository check happens
            // only on click, so the error appears in place of a save.
            PrimaryButton(
                text = if (saving) "保存中…" else "保存",
                onClick = {
                    val repo = moderationRepository
                    if (repo == null) {
                        error = "当前数据源不支持编辑本版资料"
                        return@PrimaryButton
                    }
                    saving = true
                    message = null
                    error = null
                    scope.launch {
                        // 只传改动过的字段，没改的传 null。
                        val url = if (avatarChanged) avatarUrl else null
                        // This local intro shadows the draft state of the same name. Inside the
                        // coroutine it is the nullable value sent to the server.
                        val intro = if (introChanged) introTrim else null
                        val result = repo.updateCommunityProfile(current.id, url, intro)
                        // saving is cleared before the result is examined, so the button is
                        // re-enabled after either success or failure.
                        saving = false
                        when (result) {
                            is ApiResult.Success -> {
                                message = "已保存"
                                // onSaved runs after the confirmation message is set. The server
                                // values in current are not refreshed here, so the draft still
                                // differs from them afterwards.
                                onSaved()
                            }
                            is ApiResult.Failure -> error = result.error.message
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSave,
            )

            // The success message and the error are shown separately. Each save attempt clears
            // both before it starts.
            message?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = typography.bodySmall) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = typography.bodySmall) }

            // This bottom spacer leaves room below the last message inside the scrolling column.
            Spacer(Modifier.height(NovelSpacing.s5))
        }
    }
}
