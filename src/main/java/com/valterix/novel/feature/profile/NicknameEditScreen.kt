/*
 * Changes the nickname after proving control of the account's bound email. The user types that
 * address and sends a code through `sendNicknameChangeEmail`, then types a new nickname.
 * `updateProfile` receives the nickname and the code together. The send step reuses `CodeField`
 * with a countdown of `EMAIL_CODE_COOLDOWN_SECONDS`, which is declared here and also used by the
 * email change screen. Success and failure text go through the shared `Feedback`.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.Modifier
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.rememberCountdown
import kotlinx.coroutines.launch

/** Seconds before another code may be sent. */
internal const val EMAIL_CODE_COOLDOWN_SECONDS = 60

/**
 * 改昵称：先给本账号绑定的邮箱发验证码，再用验证码提交新昵称（2–8 字）。
 */
@Composable
fun NicknameEditScreen(
    currentMe: UserMe,
    accountRepository: AccountRepository,
    onBack: () -> Unit,
    onSubmitted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Launched requests are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val countdown = rememberCountdown()
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    // `sending` gates the send button, and `submitting` gates the confirm button.
    var sending by remember { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Length is counted after trimming. For example, "  ab " becomes "ab" (length 2) and passes,
    // while nine characters fail. `length` counts UTF-16 units, so a character outside the Basic
    // Multilingual Plane counts as 2.
    val nicknameValid = nickname.trim().length in 2..8

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "修改昵称", onBack = onBack) },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
        ) {
            Text(
                text = "当前昵称：${currentMe.nickname ?: "未设置"}",
                color = NovelTheme.extended.textMid,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The address is not prefilled. The masked bound address appears as supporting text
            // only when it is non-null; otherwise the slot gets null and no hint shows.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("本账号绑定的邮箱") },
                placeholder = { Text("you@example.com") },
                supportingText = currentMe.emailMasked?.let { masked -> { Text("已绑定：$masked") } },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Sending needs a non-blank address and no send in flight. `CodeField` also waits for
            // the countdown to reach zero.
            CodeField(code, { code = it }, "邮箱验证码", countdown, email.isNotBlank() && !sending) {
                sending = true
                error = null
                scope.launch {
                    // The trimmed address is sent. The server decides whether it is the bound one,
                    // and a mismatch comes back as a `Failure` message.
                    when (val result = accountRepository.sendNicknameChangeEmail(email.trim())) {
                        is ApiResult.Success -> {
                            // The cooldown starts only on success, so a failed send can be retried
                            // at once.
                            countdown.start(EMAIL_CODE_COOLDOWN_SECONDS)
                            message = "验证码已发送"
                            // A development server hands the code back; it fills the field.
                            result.data?.let { code = it }
                        }
                        is ApiResult.Failure -> error = result.error.message
                    }
                    // Cleared after either outcome.
                    sending = false
                }
            }
            // The error outline appears only once something is typed, so an empty field is not
            // flagged when the screen opens.
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it },
                label = { Text("新昵称（2–8 字）") },
                singleLine = true,
                isError = nickname.isNotEmpty() && !nicknameValid,
                modifier = Modifier.fillMaxWidth(),
            )
            Feedback(message, error)
            // Submitting needs a valid nickname and a non-blank code. The email field is not
            // checked here.
            CommunityButton(
                text = "确认修改",
                loading = submitting,
                enabled = nicknameValid && code.isNotBlank() && !submitting,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    submitting = true
                    error = null
                    scope.launch {
                        // Both values are trimmed, so surrounding spaces never reach the server.
                        when (val result = accountRepository.updateProfile(nickname = nickname.trim(), emailCode = code.trim())) {
                            is ApiResult.Success -> {
                                // The caller is told first, then the screen closes.
                                onSubmitted()
                                onBack()
                            }
                            is ApiResult.Failure -> error = result.error.message
                        }
                        // Cleared on both outcomes so a failed submit can be retried.
                        submitting = false
                    }
                },
            )
        }
    }
}
