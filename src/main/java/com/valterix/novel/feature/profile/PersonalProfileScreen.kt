/*
 * Shows the signed-in user's avatar, nickname, bound email, a link to their public profile, and an
 * editable bio. Tapping the header opens `AvatarViewerDialog`, whose change request calls
 * `avatar.pick()`. The uploader from `rememberAvatarUploader` hands the uploaded URL to the
 * callback here, which saves it with `updateProfile`. Bio edits are kept locally and saved with
 * `updateProfile(bio = …)`. Every saved change calls `onSessionChanged` and reports through one
 * shared toast.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.RowItem
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.launch

/** A bio holds at most this many characters. */
private const val BIO_MAX_LENGTH = 100

/**
 * 个人资料：头像（点开大图、可更换）、昵称与邮箱入口、个人简介（≤100 字）、查看我的公开主页。
 */
@Composable
fun PersonalProfileScreen(
    currentMe: UserMe,
    accountRepository: AccountRepository,
    onBack: () -> Unit,
    onOpenNicknameChange: () -> Unit,
    onOpenEmailChange: () -> Unit,
    onOpenPublicProfile: (publicId: String) -> Unit,
    onSessionChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // A null or blank nickname becomes the placeholder label. The same text feeds the avatar
    // initials, the header, the nickname row and the viewer.
    val nickname = currentMe.nickname?.takeIf { it.isNotBlank() } ?: "未设置昵称"
    // This local copy lets a new avatar show at once. It is keyed on the session value, so a new
    // `currentMe.avatarUrl` from the caller replaces it.
    var avatarUrl by remember(currentMe.avatarUrl) { mutableStateOf(currentMe.avatarUrl) }
    // A null bio starts as an empty field. When the session bio changes, the remember key resets
    // the field and drops any unsaved edit.
    var bio by remember(currentMe.bio) { mutableStateOf(currentMe.bio.orEmpty()) }
    var savingBio by remember { mutableStateOf(false) }
    var viewerOpen by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }

    // The uploaded file becomes the avatar only once the profile takes its URL.
    val avatar = rememberAvatarUploader(accountRepository) { url ->
        when (val result = accountRepository.updateProfile(avatarUrl = url)) {
            is ApiResult.Success -> {
                // The avatar updates locally only after the profile accepts the URL. A failed
                // update leaves the old image.
                avatarUrl = url
                // The viewer closes after a successful change.
                viewerOpen = false
                toast = "头像已更新"
                // Lets the caller reload the session, which may supply a new `currentMe`.
                onSessionChanged()
                // The block's value is null on success and the failure message otherwise. That
                // value is returned to `rememberAvatarUploader`.
                null
            }
            is ApiResult.Failure -> result.error.message
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "个人资料", onBack = onBack) },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState()),
        ) {
            // The whole header row opens the viewer, not just the avatar.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewerOpen = true }
                    .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UserAvatar(name = nickname, size = 64.dp, avatarUrl = avatarUrl)
                Spacer(Modifier.width(NovelSpacing.s3))
                Column(modifier = Modifier.weight(1f)) {
                    Text(nickname, color = NovelTheme.extended.textHi, style = MaterialTheme.typography.titleMedium)
                    Text("点击头像查看或更换", color = NovelTheme.extended.textLow, style = MaterialTheme.typography.bodySmall)
                }
            }
            RowItem(
                icon = Icons.Filled.Person,
                title = "昵称",
                trailingText = nickname,
                onClick = onOpenNicknameChange,
            )
            RowItem(
                icon = Icons.Filled.Email,
                title = "邮箱",
                trailingText = currentMe.emailMasked ?: "未绑定",
                onClick = onOpenEmailChange,
            )
            // The profile is opened by `publicId`.
            RowItem(
                icon = Icons.Filled.Home,
                title = "我的公开主页",
                subtitle = "看看别人眼中的你",
                onClick = { onOpenPublicProfile(currentMe.publicId) },
            )
            Column(
                modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                Text("个人简介", color = NovelTheme.extended.textHi, style = MaterialTheme.typography.titleSmall)
                // An edit that would exceed 100 is dropped whole, not cut. For example, pasting 30
                // characters onto 80 leaves the 80 unchanged. Length counts UTF-16 units.
                OutlinedTextField(
                    value = bio,
                    // Longer input is not taken.
                    onValueChange = { if (it.length <= BIO_MAX_LENGTH) bio = it },
                    placeholder = { Text("介绍一下自己（最多 100 字）") },
                    supportingText = { Text("${bio.length}/$BIO_MAX_LENGTH") },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Save is enabled only when the field differs from the session bio. The compare is
                // untrimmed, so adding only trailing spaces enables save even though the trimmed
                // value is the same.
                CommunityButton(
                    text = "保存简介",
                    loading = savingBio,
                    enabled = !savingBio && bio != currentMe.bio.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        savingBio = true
                        scope.launch {
                            // The trimmed bio is sent, while the field keeps what was typed until
                            // a new session bio re-keys it.
                            when (val result = accountRepository.updateProfile(bio = bio.trim())) {
                                is ApiResult.Success -> {
                                    toast = "简介已保存"
                                    onSessionChanged()
                                }
                                is ApiResult.Failure -> toast = result.error.message
                            }
                            // Cleared on both outcomes so saving can be retried.
                            savingBio = false
                        }
                    },
                )
            }
        }
    }

    // The dialog gets the uploader's current state and triggers a new pick through it. A
    // successful avatar update closes it.
    if (viewerOpen) {
        AvatarViewerDialog(
            avatarUrl = avatarUrl,
            nickname = nickname,
            state = avatar.state.value,
            onRequestChange = { avatar.pick() },
            onDismiss = { viewerOpen = false },
        )
    }
    // One toast serves avatar and bio results. Dismissal sets it back to null.
    CenterToast(text = toast, onDismiss = { toast = null })
}
