/*
 * Renders the "我的" home tab from `sessionState`. When it is `LoggedIn`, the screen shows the
 * account card, refresh controls and logout. Otherwise it shows a guest card. Account-only menu
 * rows are wrapped by `signedIn`, which sends guests to `onOpenAuth` instead. Check-in and refresh
 * progress and messages come from the caller and are cleared through the consume callbacks. The
 * CDK dialog, the logout confirmation and a local toast are held here. `CdkRedeemDialog` calls
 * `redeemCdk` and reports the points gained through `onRedeemed`.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.Book
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.SessionState
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.RowItem
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.theme.LocalDarkTheme
import com.valterix.novel.core.ui.theme.LocalThemeToggle
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.launch

/**
 * 「我的」页：账号卡片（签到、积分、简介）、各功能入口、兑换码和退出登录。未登录时入口引向登录页。
 */
@Composable
fun ProfileHomeScreen(
    sessionState: SessionState,
    onOpenAuth: () -> Unit,
    onLogout: () -> Unit,
    onCheckin: () -> Unit,
    onOpenLedger: () -> Unit,
    onOpenSubmissions: () -> Unit,
    onOpenAchievements: () -> Unit,
    onOpenPersonalProfile: () -> Unit,
    onOpenUserHistory: () -> Unit,
    onOpenMyBooklists: () -> Unit,
    onOpenAbout: () -> Unit,
    cdkRedeemRepository: AccountRepository,
    onCoinsChanged: () -> Unit,
    checkingIn: Boolean,
    checkinMessage: String?,
    onConsumeCheckinMessage: () -> Unit,
    refreshingMe: Boolean,
    refreshMeMessage: String?,
    onRefreshMe: () -> Unit,
    onRefreshMeByRuntimeIdentity: () -> Unit,
    onConsumeRefreshMeMessage: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any session state other than `LoggedIn` gives null and the guest layout.
    val me = (sessionState as? SessionState.LoggedIn)?.me
    var cdkOpen by remember { mutableStateOf(false) }
    var logoutOpen by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }
    // Entries that need an account lead a guest to sign in first.
    fun signedIn(open: () -> Unit): () -> Unit = if (me != null) open else onOpenAuth

    // The refresh action appears only when signed in. While `refreshingMe` is true it is disabled
    // and shows the in-progress label.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                title = "我的",
                actions = if (me == null) null else {
                    { TextButton(onClick = onRefreshMe, enabled = !refreshingMe) { Text(if (refreshingMe) "刷新中…" else "刷新") } }
                },
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState()),
        ) {
            if (me != null) {
                AccountCard(me, checkingIn, onCheckin, onOpenPersonalProfile)
                // This second refresh path shares `refreshingMe` with the top-bar button, so both
                // are disabled while either one runs.
                TextButton(
                    onClick = onRefreshMeByRuntimeIdentity,
                    enabled = !refreshingMe,
                    modifier = Modifier.padding(horizontal = NovelDimens.gutter),
                ) { Text("资料不对？按当前登录身份刷新", style = MaterialTheme.typography.bodySmall) }
            } else {
                // Guests see the sign-in card instead of the account card and refresh link.
                GuestCard(onOpenAuth)
            }
            Spacer(Modifier.height(NovelSpacing.s2))
            RowItem(icon = Icons.Filled.Person, title = "个人资料", onClick = signedIn(onOpenPersonalProfile))
            RowItem(icon = Icons.Filled.EmojiEvents, title = "我的成就", onClick = signedIn(onOpenAchievements))
            RowItem(icon = Icons.Filled.Book, title = "我的书单", onClick = signedIn(onOpenMyBooklists))
            RowItem(icon = Icons.Filled.History, title = "历史发帖", onClick = signedIn(onOpenUserHistory))
            RowItem(icon = Icons.Filled.Receipt, title = "积分流水", onClick = signedIn(onOpenLedger))
            RowItem(icon = Icons.Filled.Upload, title = "我的提交", onClick = signedIn(onOpenSubmissions))
            // For a signed-in user the row opens the redeem dialog; guests go to sign-in.
            RowItem(icon = Icons.Filled.CardGiftcard, title = "兑换码", onClick = signedIn { cdkOpen = true })
            // Labelled by the theme a tap gives.
            val dark = LocalDarkTheme.current
            // The theme toggle comes from a composition local and is not gated by sign-in.
            RowItem(
                icon = if (dark) Icons.Filled.LightMode else Icons.Filled.DarkMode,
                title = if (dark) "浅色模式" else "深色模式",
                onClick = LocalThemeToggle.current,
            )
            // About is open to guests too.
            RowItem(icon = Icons.Filled.Info, title = "关于", onClick = onOpenAbout)
            // Logout shows only when signed in, and it opens a confirmation instead of logging out
            // at once.
            if (me != null) {
                Spacer(Modifier.height(NovelSpacing.s4))
                SecondaryButton(
                    text = "退出登录",
                    onClick = { logoutOpen = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter),
                )
            }
            Spacer(Modifier.height(NovelSpacing.s6))
        }
    }

    // A successful redeem closes the dialog, shows the summary text as a toast, and calls
    // `onCoinsChanged` so the caller can refresh the balance.
    if (cdkOpen) {
        CdkRedeemDialog(
            repository = cdkRedeemRepository,
            onRedeemed = { text ->
                cdkOpen = false
                toast = text
                onCoinsChanged()
            },
            onDismiss = { cdkOpen = false },
        )
    }
    // Confirming closes the dialog before calling `onLogout`. Dismissing or cancelling only closes
    // it.
    if (logoutOpen) {
        AlertDialog(
            onDismissRequest = { logoutOpen = false },
            title = { Text("退出登录？") },
            confirmButton = {
                TextButton(onClick = {
                    logoutOpen = false
                    onLogout()
                }) { Text("退出") }
            },
            dismissButton = { TextButton(onClick = { logoutOpen = false }) { Text("取消") } },
        )
    }
    // Three independent toasts: check-in and refresh text are owned by the caller and cleared
    // through its callbacks, while `toast` is local.
    CenterToast(text = checkinMessage, onDismiss = onConsumeCheckinMessage)
    CenterToast(text = refreshMeMessage, onDismiss = onConsumeRefreshMeMessage)
    CenterToast(text = toast, onDismiss = { toast = null })
}

/**
 * Signed-in summary card. The avatar alone opens the personal profile. It shows the nickname (with
 * the same blank fallback), level and points, the bio cut to two lines with a dialog for the full
 * text, and the check-in button.
 */
@Composable
private fun AccountCard(me: UserMe, checkingIn: Boolean, onCheckin: () -> Unit, onOpenPersonalProfile: () -> Unit) {
    val extended = NovelTheme.extended
    val nickname = me.nickname?.takeIf { it.isNotBlank() } ?: "未设置昵称"
    // Whether the full-bio dialog is open. It is local to this card.
    var bioOpen by remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(NovelDimens.gutter),
        shape = RoundedCornerShape(16.dp),
        color = NovelTheme.community.soft,
    ) {
        Column(modifier = Modifier.padding(NovelSpacing.s4), verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.clickable(onClick = onOpenPersonalProfile)) {
                    UserAvatar(name = nickname, size = 56.dp, avatarUrl = me.avatarUrl)
                }
                Spacer(Modifier.width(NovelSpacing.s3))
                Column(modifier = Modifier.weight(1f)) {
                    Text(nickname, color = extended.textHi, style = MaterialTheme.typography.titleMedium)
                    Text(
                        text = "Lv.${me.level} · 积分 ${me.pointsBalance}",
                        color = extended.textMid,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // A null or blank bio hides both the preview and its dialog.
            me.bio?.takeIf { it.isNotBlank() }?.let { bio ->
                // Long bios are cut to two lines; a tap shows all of it.
                Text(
                    text = bio,
                    color = extended.textMid,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.clickable { bioOpen = true },
                )
                if (bioOpen) {
                    AlertDialog(
                        onDismissRequest = { bioOpen = false },
                        confirmButton = { TextButton(onClick = { bioOpen = false }) { Text("关闭") } },
                        title = { Text("个人简介") },
                        text = { Text(bio, style = MaterialTheme.typography.bodyLarge) },
                    )
                }
            }
            // `checkingIn` is tested first, so while a check-in runs the label reads "签到中…" even
            // if `checkedInToday` is already true.
            CommunityButton(
                text = when {
                    checkingIn -> "签到中…"
                    me.checkedInToday -> "今日已签到"
                    else -> "每日签到"
                },
                onClick = onCheckin,
                enabled = !checkingIn && !me.checkedInToday,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Shown to guests: a short prompt and one button that opens sign-in.
 */
@Composable
private fun GuestCard(onOpenAuth: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(NovelDimens.gutter),
        shape = RoundedCornerShape(16.dp),
        color = NovelTheme.community.soft,
    ) {
        Column(modifier = Modifier.padding(NovelSpacing.s4), verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
            Text("未登录", color = NovelTheme.extended.textHi, style = MaterialTheme.typography.titleMedium)
            Text(
                "登录后可以签到、发帖、收藏书单",
                color = NovelTheme.extended.textMid,
                style = MaterialTheme.typography.bodySmall,
            )
            CommunityButton(text = "登录 / 注册", onClick = onOpenAuth, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Redeem dialog that holds its own code, busy flag and inline error. On success it formats the
 * result. For example, points 50 and balanceAfter 320 give "兑换成功，积分 +50，当前积分 320", which is passed
 * to `onRedeemed`. On failure it shows the server message inline and stays open.
 */
@Composable
private fun CdkRedeemDialog(repository: AccountRepository, onRedeemed: (String) -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Tapping outside is ignored while a request runs, so the dialog stays until the result
    // arrives.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text("兑换码") },
        text = {
            Column {
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    placeholder = { Text("输入兑换码") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = code.isNotBlank() && !busy,
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        // The trimmed code is sent. The dialog does not close itself; the caller's
                        // `onRedeemed` closes it.
                        when (val result = repository.redeemCdk(code.trim())) {
                            is ApiResult.Success ->
                                onRedeemed("兑换成功，积分 +${result.data.points}，当前积分 ${result.data.balanceAfter}")
                            is ApiResult.Failure -> error = result.error.message
                        }
                        // Cleared on both outcomes so a failed code can be edited and retried.
                        busy = false
                    }
                },
            ) { Text(if (busy) "兑换中…" else "兑换") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } },
    )
}
