package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.alreadyHaveAccountLabel() = Text("已有账号？去登录")
/**
 * The 2–8 character rule also appears in nicknameNeedHint, so keep both numbers the same.
 */
@Composable private fun nicknameRuleHint() = Text("昵称（2–8 个字符）")
@Composable private fun nicknameNeedHint() = Text("昵称需为 2–8 个字符，可用汉字、字母、数字")
/**
 * passwordLengthHint repeats this rule word for word, so edit both together.
 */
@Composable private fun passwordRuleHint() = Text("需同时包含字母和数字，且不少于 6 位")
@Composable private fun passwordMismatchLabel() = Text("两次输入的密码不一致")
@Composable private fun emailHint() = Text("邮箱")
@Composable private fun emailExample() = Text("you@example.com")
/**
 * This tells users that the nickname login field does not accept emails.
 */
@Composable private fun nicknameLogin() = Text("昵称登录不接受邮箱，邮箱请用「邮箱验证码登录」")
@Composable private fun RowScope.forgetPasswordLabel() = Text("忘记密码？")
@Composable private fun emailLabel() = Text("邮箱")
@Composable private fun emailExampleTwo() = Text("you@example.com")
@Composable private fun verifyCodeLabel() = Text("验证码")
@Composable private fun nicknameOrEmailLabel() = Text("昵称或邮箱")
@Composable private fun emailLabelTwo() = Text("邮箱")
@Composable private fun emailExampleThree() = Text("you@example.com")
@Composable private fun verifyCodeLabelTwo() = Text("验证码")

@Composable private fun nicknameLabel() = Text("昵称")
@Composable private fun passwordLengthHint() = Text("需同时包含字母和数字，且不少于 6 位")
@Composable private fun passwordMismatchLabelTwo() = Text("两次输入的密码不一致")
