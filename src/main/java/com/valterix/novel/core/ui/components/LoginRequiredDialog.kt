/*
 * Shows a modal card telling the user that an action needs them to log in, with Cancel and
 * Go-to-login buttons. The caller owns visibility: back press, a tap outside the card and Cancel
 * all call onDismiss, and the primary button calls onConfirm. The dialog never hides itself.
 * Colours come from the extended and community theme palettes, and spacing and button height come
 * from NovelSpacing and NovelDimens.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.novelDialogShape

/**
 * 未登录时点击需要登录的入口所弹出的提示对话框。
 *
 * [action] 为功能名称，显示在提示文案中。
 */
@Composable
fun LoginRequiredDialog(
    action: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // ext supplies the three text tones and the hint background, while community supplies only the
    // confirm button colours.
    val ext = NovelTheme.extended
    val community = NovelTheme.community
    // usePlatformDefaultWidth = false removes the platform width cap, so the card width comes from
    // the Box padding below instead.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Filling the window and padding 40.dp on each side makes the card the window width minus
        // 80dp, so a 360dp window gives a 280dp card, centred vertically.
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 40.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With tonalElevation at zero the surface colour is not tinted, so the 12dp shadow
            // alone sets the card apart.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = novelDialogShape,
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 12.dp,
            ) {
                // Start alignment keeps the title at the left edge; the lower texts use their own
                // TextAlign.
                Column(
                    modifier = Modifier.padding(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "需要登录",
                        color = ext.textHi,
                        style = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
                    )
                    Spacer(Modifier.height(NovelSpacing.s2))
                    // TextAlign.Center centres lines only within this text's own wrapped width,
                    // because it does not fill the width, and action is inserted verbatim between
                    // the corner brackets.
                    Text(
                        text = "「$action」需要登录后才能使用。",
                        color = ext.textMid,
                        style = TextStyle(fontSize = 13.sp, lineHeight = 20.8.sp, textAlign = TextAlign.Center, ),
                    )
                    Spacer(Modifier.height(NovelSpacing.s2))
                    // Filling the width lets the centred hint span the card, and background comes
                    // before padding so the rounded fill also covers the padding.
                    Text(
                        text = "未登录时仍可浏览书目、帖子与榜单。",
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(ext.bgSurface2, RoundedCornerShape(NovelSpacing.s2))
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = ext.textLow,
                        style = TextStyle(fontSize = 11.5.sp, textAlign = TextAlign.Center),
                    )
                    // The top padding is the only gap between the hint and the buttons, since no
                    // Spacer follows the hint.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Both buttons use weight(1f), so they split the row equally after the s2
                        // gap.
                        OutlinedButton(
                            onClick = onDismiss,
                            modifier = Modifier.weight(1f).height(NovelDimens.ButtonHeight),
                        ) { Text("取消") }
                        // Only this button takes the community colours; Cancel keeps the outlined
                        // defaults.
                        Button(
                            onClick = onConfirm,
                            modifier = Modifier.weight(1f).height(NovelDimens.ButtonHeight),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = community.main,
                                contentColor = community.on,
                            ),
                        ) { Text("去登录") }
                    }
                }
            }
        }
    }
}
