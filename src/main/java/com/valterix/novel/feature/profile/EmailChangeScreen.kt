/*
 * Runs a two-step email change. In step one the user proves the current address: `sendCode` mails
 * a code under the current scene, and `verifyCurrentEmail` trades the code for a ticket. A
 * non-null `ticket` switches the layout to step two, where a code for the new address is sent
 * under the new scene and `changeEmail` is called with the ticket, the new address and the code.
 * The `sending`, `busy`, `message` and `error` states serve both steps. `CodeField` and `Feedback`
 * are declared here and also used by the nickname screen.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.input.KeyboardType
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.remote.AuthRepository
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.CountdownState
import com.valterix.novel.core.ui.util.rememberCountdown
import kotlinx.coroutines.launch

/** Scene of the code that proves the current address. */
internal const val SCENE_EMAIL_CHANGE_CURRENT = "CHANGE_EMAIL_CURRENT"

/** Scene of the code that proves the new address. */
internal const val SCENE_EMAIL_CHANGE_NEW = "CHANGE_EMAIL_NEW"

/**
 * 换绑邮箱，两步：先验证当前邮箱（换得凭证），再验证新邮箱并提交。
 */
@Composable
fun EmailChangeScreen(
    currentEmailMasked: String?,
    accountRepository: AccountRepository,
    authRepository: AuthRepository,
    onBack: () -> Unit,
    onSubmitted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Requests run in this composition-bound scope, so they are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Each step has its own countdown. A cooldown on the current address does not block sending to
    // the new one, and going back to step one keeps that step's remaining seconds.
    val currentCountdown = rememberCountdown()
    val newCountdown = rememberCountdown()
    // All four inputs live at screen level, so they survive switching between steps. Going back
    // from step two shows step one's fields as they were typed.
    var currentEmail by remember { mutableStateOf("") }
    var currentCode by remember { mutableStateOf("") }
    var newEmail by remember { mutableStateOf("") }
    var newCode by remember { mutableStateOf("") }
    /** Set once the current address is proven; it opens the second step. */
    var ticket by remember { mutableStateOf<String?>(null) }
    // `sending` disables the send buttons of both steps while any code request runs. `busy` covers
    // the step submit buttons.
    var sending by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // `message` and `error` are shared by both steps. The step switch and the back button clear
    // them so one step's text does not show in the other.
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Shared send routine for both steps. It trims the address and clears only `error`, so an
    // older `message` stays until a new success replaces it. On success it starts this step's
    // cooldown and passes any returned code to `onCode` to fill that step's field. On failure it
    // shows the server message.
    fun sendCode(email: String, scene: String, countdown: CountdownState, onCode: (String) -> Unit) {
        sending = true
        error = null
        scope.launch {
            when (val result = authRepository.sendEmailCode(email.trim(), scene)) {
                is ApiResult.Success -> {
                    // The cooldown starts only after a successful send, so a failed send can be
                    // retried at once.
                    countdown.start(EMAIL_CODE_COOLDOWN_SECONDS)
                    message = "验证码已发送"
                    // A development server hands the code back; it fills the field.
                    result.data?.let(onCode)
                }
                is ApiResult.Failure -> error = result.error.message
            }
            // This runs after either branch, so the send buttons come back whether the request
            // succeeded or failed.
            sending = false
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "换绑邮箱", onBack = onBack) },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
        ) {
            // `ticket` is a delegated state property and cannot be smart-cast. Copying it into a
            // local gives a non-null `String` in this branch, which the submit lambda captures.
            val proven = ticket
            if (proven != null) {
                Text(
                    text = "第 2 步：验证新邮箱",
                    color = NovelTheme.extended.textHi,
                    style = MaterialTheme.typography.titleSmall,
                )
                OutlinedTextField(
                    value = newEmail,
                    onValueChange = { newEmail = it },
                    label = { Text("新邮箱") },
                    placeholder = { Text("new@example.com") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Sending needs a non-blank new address and no send in flight. `CodeField` also
                // waits for `newCountdown` to reach zero.
                CodeField(newCode, { newCode = it }, "新邮箱验证码", newCountdown, newEmail.isNotBlank() && !sending) {
                    sendCode(newEmail, SCENE_EMAIL_CHANGE_NEW, newCountdown) { newCode = it }
                }
                Feedback(message, error)
                CommunityButton(
                    text = "确认换绑",
                    loading = busy,
                    enabled = newEmail.isNotBlank() && newCode.isNotBlank() && !busy,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        busy = true
                        error = null
                        scope.launch {
                            // The ticket from step one goes with the trimmed new address and code.
                            // Without a ticket this branch is never composed.
                            when (val result = accountRepository.changeEmail(proven, newEmail.trim(), newCode.trim())) {
                                is ApiResult.Success -> {
                                    // The caller is told of the change before navigating back.
                                    onSubmitted()
                                    onBack()
                                }
                                is ApiResult.Failure -> error = result.error.message
                            }
                            // `busy` is cleared on both outcomes, so a failed submit can be
                            // retried.
                            busy = false
                        }
                    },
                )
                // Clearing `ticket` makes the else branch render step one again. The typed fields
                // and both countdowns are left as they are.
                TextButton(onClick = {
                    ticket = null
                    message = null
                    error = null
                }) { Text("‹ 返回上一步") }
            } else {
                // When a masked address is known it is appended in full-width parentheses. When it
                // is null, nothing is added.
                Text(
                    text = "第 1 步：验证当前邮箱" + (currentEmailMasked?.let { "（$it）" } ?: ""),
                    color = NovelTheme.extended.textHi,
                    style = MaterialTheme.typography.titleSmall,
                )
                OutlinedTextField(
                    value = currentEmail,
                    onValueChange = { currentEmail = it },
                    label = { Text("当前邮箱") },
                    placeholder = { Text("you@example.com") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Same gating as step two, but for the current address and its own countdown.
                CodeField(currentCode, { currentCode = it }, "当前邮箱验证码", currentCountdown, currentEmail.isNotBlank() && !sending) {
                    sendCode(currentEmail, SCENE_EMAIL_CHANGE_CURRENT, currentCountdown) { currentCode = it }
                }
                Feedback(message, error)
                CommunityButton(
                    text = "下一步",
                    loading = busy,
                    enabled = currentEmail.isNotBlank() && currentCode.isNotBlank() && !busy,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        busy = true
                        error = null
                        scope.launch {
                            // On success the returned ticket is stored, and the next recomposition
                            // shows step two. `message` is cleared so step one's "code sent" note
                            // is not carried over.
                            when (val result = accountRepository.verifyCurrentEmail(currentEmail.trim(), currentCode.trim())) {
                                is ApiResult.Success -> {
                                    ticket = result.data
                                    message = null
                                }
                                is ApiResult.Failure -> error = result.error.message
                            }
                            // `busy` is cleared on both outcomes.
                            busy = false
                        }
                    },
                )
            }
        }
    }
}

/** A code field with its send button, which counts down [countdown] before another code may be sent. */
@Composable
internal fun CodeField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    countdown: CountdownState,
    canSend: Boolean,
    onSend: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // `weight(1f)` gives the field all the width the send button leaves. The number keyboard
        // suits numeric codes.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text(label) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f),
        )
        // While the countdown runs, the button shows the remaining seconds, for example "42s", and
        // stays disabled. It is enabled only when `canSend` holds and the count is 0.
        SecondaryButton(
            text = if (countdown.seconds > 0) "${countdown.seconds}s" else "发送验证码",
            onClick = onSend,
            modifier = Modifier.padding(start = NovelSpacing.s2),
            enabled = canSend && countdown.seconds == 0,
        )
    }
}

/**
 * Renders the neutral message, then the error, each only when non-null. Both can show together,
 * for example a "code sent" note followed by a failed submit, because submits clear only `error`.
 */
@Composable
internal fun Feedback(message: String?, error: String?) {
    message?.let { Text(it, color = NovelTheme.extended.textMid, style = MaterialTheme.typography.bodySmall) }
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}
