/*
 * Renders sign-in, registration and password recovery from the state of one AuthViewModel: vm.mode
 * picks the title, whether the tab row shows and which of four forms appears, and in recovery
 * vm.recoveryStep picks the step. Each form reads and writes view-model fields such as nickname,
 * password, email and code, and calls a view-model action from its main button. That button is
 * enabled from validation of those fields and the shared busy flag. Several forms use the same
 * email, code and password fields. The small private composables at the top hold the label and
 * hint strings the forms use.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.NovelTabRow
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.auth.AuthViewModel
import com.valterix.novel.feature.auth.isValidNickname
import com.valterix.novel.feature.auth.isValidPassword

/**
 * The RowScope receiver means this can only be called inside a Row, as the register form's bottom
 * link row does.
 */
@Composable private fun RowScope.alreadyHaveAccountLabel() = Text("已有账号？去登录")
/**
 * The 2–8 character rule also appears in nicknameNeedHint, so keep both numbers the same.
 */
@Composable private fun nicknameRuleHint() = Text("昵称（2–8 个字符）")
/**
 * Shown only as supporting text in the register form, while the nickname is non-empty and fails
 * isValidNickname.
 */
@Composable private fun nicknameNeedHint() = Text("昵称需为 2–8 个字符，可用汉字、字母、数字")
/**
 * passwordLengthHint repeats this rule word for word, so edit both together.
 */
@Composable private fun passwordRuleHint() = Text("需同时包含字母和数字，且不少于 6 位")
/**
 * Register form only, under the confirm field while the confirmation is non-empty and differs from
 * the password.
 */
@Composable private fun passwordMismatchLabel() = Text("两次输入的密码不一致")
@Composable private fun emailHint() = Text("邮箱")
/**
 * Placeholder only, shown while the register form's email field is empty.
 */
@Composable private fun emailExample() = Text("you@example.com")
/**
 * This tells users that the nickname login field does not accept emails.
 */
@Composable private fun nicknameLogin() = Text("昵称登录不接受邮箱，邮箱请用「邮箱验证码登录」")
/**
 * Needs a RowScope receiver, so it is only callable inside the right-aligned Row of the password
 * login form.
 */
@Composable private fun RowScope.forgetPasswordLabel() = Text("忘记密码？")
@Composable private fun emailLabel() = Text("邮箱")
@Composable private fun codeLoginEmailExample() = Text("you@example.com")
@Composable private fun verifyCodeLabel() = Text("验证码")
/**
 * The first recovery step takes either a nickname or an email in the single identifier field.
 */
@Composable private fun nicknameOrEmailLabel() = Text("昵称或邮箱")
@Composable private fun recoveryEmailLabel() = Text("邮箱")
@Composable private fun recoveryEmailExample() = Text("you@example.com")
@Composable private fun recoveryCodeLabel() = Text("验证码")

/**
 * Label for the nickname field in the password login form.
 */
@Composable private fun nicknameLabel() = Text("昵称")
/**
 * Supporting text for the new-password field in the recovery reset step, always shown there, not
 * only on error.
 */
@Composable private fun passwordLengthHint() = Text("需同时包含字母和数字，且不少于 6 位")
/**
 * Supporting text for the recovery reset step's confirm field when the two new passwords differ.
 */
@Composable private fun resetPasswordMismatchLabel() = Text("两次输入的密码不一致")

/**
 * 登录 / 注册 / 找回密码（profile/auth 路由）。昵称 + 密码登录、邮箱验证码登录两个页签，
 * 另有注册和「忘记密码？」找回流程。登录成功后先通知 [onLoggedIn]，再返回上一页。
 */
@Composable
fun AuthScreen(
    viewModel: AuthViewModel,
    onBack: () -> Unit,
    onLoggedIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val vm = viewModel
    // Keyed on loggedIn, so the effect reruns only when that flag changes. If it is already true
    // on first composition, both callbacks run right away.
    LaunchedEffect(vm.loggedIn) {
        if (vm.loggedIn) {
            onLoggedIn()
            onBack()
        }
    }
    // Both login tabs map to the same title, so switching tabs leaves the bar text unchanged.
    // Because this when is an expression, adding a Mode value fails to compile here until it is
    // handled.
    val title = when (vm.mode) {
        AuthViewModel.Mode.PASSWORD, AuthViewModel.Mode.EMAIL_CODE -> "登录"
        AuthViewModel.Mode.REGISTER -> "注册"
        AuthViewModel.Mode.RECOVERY -> "找回密码"
    }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                title = title,
                onBack = {
                    // Register and recovery go back to the sign-in first.
                    if (vm.mode == AuthViewModel.Mode.REGISTER || vm.mode == AuthViewModel.Mode.RECOVERY) {
                        vm.switchMode(AuthViewModel.Mode.PASSWORD)
                    } else {
                        // Only the two login modes leave the screen. From register or recovery, a
                        // second back press is needed to exit.
                        onBack()
                    }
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
            // Tab index 0 means PASSWORD and 1 means EMAIL_CODE. selectedIndex and onTabSelected
            // must keep the same mapping if tabs are added or reordered.
            if (vm.mode == AuthViewModel.Mode.PASSWORD || vm.mode == AuthViewModel.Mode.EMAIL_CODE) {
                NovelTabRow(
                    tabs = listOf("密码登录", "邮箱验证码登录"),
                    selectedIndex = if (vm.mode == AuthViewModel.Mode.PASSWORD) 0 else 1,
                    onTabSelected = { index ->
                        vm.switchMode(if (index == 0) AuthViewModel.Mode.PASSWORD else AuthViewModel.Mode.EMAIL_CODE)
                    },
                    applyStatusBarPadding = false,
                )
            }
            Column(
                modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
            ) {
                // Only the form for the current mode is composed. Its fields read the same
                // view-model properties, so text typed in one mode is still there in another
                // unless the view model clears it.
                when (vm.mode) {
                    AuthViewModel.Mode.PASSWORD -> PasswordLoginForm(vm)
                    AuthViewModel.Mode.EMAIL_CODE -> EmailCodeLoginForm(vm)
                    AuthViewModel.Mode.REGISTER -> RegisterForm(vm)
                    AuthViewModel.Mode.RECOVERY -> RecoveryForm(vm)
                }
                // Message and error are independent. If both are set, the muted message shows
                // first and the error below it.
                vm.message?.let {
                    Text(it, color = NovelTheme.extended.textMid, style = MaterialTheme.typography.bodySmall)
                }
                vm.error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Nickname-and-password sign-in. An input counts as an email purely by containing '@'. No length
 * or character check is made here, unlike the register form.
 */
@Composable
private fun PasswordLoginForm(vm: AuthViewModel) {
    // An address typed here gets the hint that addresses sign in by code.
    val looksLikeEmail = vm.nickname.contains('@')
    OutlinedTextField(
        value = vm.nickname,
        onValueChange = { vm.nickname = it },
        label = { nicknameLabel() },
        isError = looksLikeEmail,
        supportingText = if (looksLikeEmail) {
            { nicknameLogin() }
        } else null,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    PasswordField(vm.password, { vm.password = it }, "密码")
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        TextButton(onClick = { vm.switchMode(AuthViewModel.Mode.RECOVERY) }) { forgetPasswordLabel() }
    }
    // Enabled only for a non-blank nickname without '@', a non-empty password and no request in
    // flight. For example, "ab@c" keeps it disabled, while a password of only spaces enables it.
    CommunityButton(
        text = "登录",
        onClick = { vm.loginByPassword() },
        modifier = Modifier.fillMaxWidth(),
        enabled = vm.nickname.isNotBlank() && !looksLikeEmail && vm.password.isNotEmpty() && !vm.busy,
        loading = vm.busy,
    )
    RegisterLink(vm)
}

/**
 * Email-code sign-in. The email is only checked for being non-blank; no address format check is
 * made here.
 */
@Composable
private fun EmailCodeLoginForm(vm: AuthViewModel) {
    OutlinedTextField(
        value = vm.email,
        onValueChange = { vm.email = it },
        label = { emailLabel() },
        placeholder = { codeLoginEmailExample() },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth(),
    )
    // The send button inside CodeRow is gated on vm.email, which this form's field fills.
    CodeRow(vm, { verifyCodeLabel() }) { vm.sendCode() }
    CommunityButton(
        text = "登录",
        onClick = { vm.loginByCode() },
        modifier = Modifier.fillMaxWidth(),
        enabled = vm.email.isNotBlank() && vm.code.isNotBlank() && !vm.busy,
        loading = vm.busy,
    )
    RegisterLink(vm)
}

/**
 * The three error flags are only raised for non-empty fields, so an untouched form shows no red
 * fields. The register button still calls the validators directly.
 */
@Composable
private fun RegisterForm(vm: AuthViewModel) {
    val nicknameBad = vm.nickname.isNotEmpty() && !isValidNickname(vm.nickname)
    val passwordBad = vm.password.isNotEmpty() && !isValidPassword(vm.password)
    // An exact string comparison, so a trailing space makes the two passwords differ.
    val mismatch = vm.passwordConfirm.isNotEmpty() && vm.passwordConfirm != vm.password
    OutlinedTextField(
        value = vm.nickname,
        onValueChange = { vm.nickname = it },
        label = { nicknameRuleHint() },
        isError = nicknameBad,
        supportingText = if (nicknameBad) {
            { nicknameNeedHint() }
        } else null,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    PasswordField(vm.password, { vm.password = it }, "密码", isError = passwordBad) { passwordRuleHint() }
    PasswordField(
        vm.passwordConfirm, { vm.passwordConfirm = it }, "确认密码", isError = mismatch,
        supportingText = if (mismatch) {
            { passwordMismatchLabel() }
        } else null,
    )
    OutlinedTextField(
        value = vm.email,
        onValueChange = { vm.email = it },
        label = { emailHint() },
        placeholder = { emailExample() },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth(),
    )
    CodeRow(vm, { verifyCodeLabel() }) { vm.sendCode() }
    // All six conditions must hold at once. A valid nickname and password alone do not enable it
    // without a matching confirmation, a non-blank email and a non-blank code.
    CommunityButton(
        text = "注册",
        onClick = { vm.register() },
        modifier = Modifier.fillMaxWidth(),
        enabled = isValidNickname(vm.nickname) && isValidPassword(vm.password) && vm.passwordConfirm == vm.password &&
            vm.email.isNotBlank() && vm.code.isNotBlank() && !vm.busy,
        loading = vm.busy,
    )
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        TextButton(onClick = { vm.switchMode(AuthViewModel.Mode.PASSWORD) }) { alreadyHaveAccountLabel() }
    }
}

@Composable
private fun RecoveryForm(vm: AuthViewModel) {
    // Each step shows one field and one button that calls a view-model action. Nothing in this
    // composable changes recoveryStep; it only reads it.
    when (vm.recoveryStep) {
        AuthViewModel.RecoveryStep.IDENTIFIER -> {
            OutlinedTextField(
                value = vm.identifier,
                onValueChange = { vm.identifier = it },
                label = { nicknameOrEmailLabel() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            CommunityButton(
                text = "下一步",
                onClick = { vm.lookupRecovery() },
                modifier = Modifier.fillMaxWidth(),
                enabled = vm.identifier.isNotBlank() && !vm.busy,
                loading = vm.busy,
            )
        }
        // This step has its own send button, not CodeRow, so it shows no cooldown countdown and is
        // not disabled by codeCooldown or sendingCode.
        AuthViewModel.RecoveryStep.EMAIL -> {
            OutlinedTextField(
                value = vm.email,
                onValueChange = { vm.email = it },
                label = { recoveryEmailLabel() },
                placeholder = { recoveryEmailExample() },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            CommunityButton(
                text = "发送验证码",
                onClick = { vm.sendRecoveryCode() },
                modifier = Modifier.fillMaxWidth(),
                enabled = vm.email.isNotBlank() && !vm.busy,
                loading = vm.busy,
            )
        }
        // Uses the same vm.code field as the code row in the login and register forms.
        AuthViewModel.RecoveryStep.CODE -> {
            OutlinedTextField(
                value = vm.code,
                onValueChange = { vm.code = it },
                label = { recoveryCodeLabel() },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            CommunityButton(
                text = "验证",
                onClick = { vm.verifyRecoveryCode() },
                modifier = Modifier.fillMaxWidth(),
                enabled = vm.code.isNotBlank() && !vm.busy,
                loading = vm.busy,
            )
        }
        // Same password checks as the register form: errors only for non-empty input, while the
        // button requires a fully valid password and an exact match.
        AuthViewModel.RecoveryStep.RESET -> {
            val passwordBad = vm.password.isNotEmpty() && !isValidPassword(vm.password)
            val mismatch = vm.passwordConfirm.isNotEmpty() && vm.passwordConfirm != vm.password
            PasswordField(vm.password, { vm.password = it }, "新密码", isError = passwordBad) { passwordLengthHint() }
            PasswordField(
                vm.passwordConfirm, { vm.passwordConfirm = it }, "确认新密码", isError = mismatch,
                supportingText = if (mismatch) {
                    { resetPasswordMismatchLabel() }
                } else null,
            )
            CommunityButton(
                text = "重置密码",
                onClick = { vm.resetPassword() },
                modifier = Modifier.fillMaxWidth(),
                enabled = isValidPassword(vm.password) && vm.passwordConfirm == vm.password && !vm.busy,
                loading = vm.busy,
            )
        }
    }
}

/**
 * Shared by both login forms, so the link to registration appears under either tab.
 */
@Composable
private fun RegisterLink(vm: AuthViewModel) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        TextButton(onClick = { vm.switchMode(AuthViewModel.Mode.REGISTER) }) { Text("没有账号？去注册") }
    }
}

/**
 * Send-code row used by the email login and register forms.
 */
@Composable
private fun CodeRow(vm: AuthViewModel, label: @Composable () -> Unit, onSend: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = vm.code,
            onValueChange = { vm.code = it },
            label = label,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f),
        )
        // While codeCooldown is above zero, the button shows the remaining seconds; a value of 42
        // shows "42s". It is disabled while a send is in flight, during the cooldown, or while the
        // email is blank. vm.busy does not disable it.
        SecondaryButton(
            text = if (vm.codeCooldown > 0) "${vm.codeCooldown}s" else "发送验证码",
            onClick = onSend,
            modifier = Modifier.padding(start = NovelSpacing.s2),
            enabled = vm.email.isNotBlank() && !vm.sendingCode && vm.codeCooldown == 0,
        )
    }
}

/**
 * Masked single-line password input. supportingText is the last parameter, so callers can pass it
 * as a trailing lambda, as the register and reset forms do.
 */
@Composable
private fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isError: Boolean = false,
    supportingText: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        isError = isError,
        supportingText = supportingText,
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}
