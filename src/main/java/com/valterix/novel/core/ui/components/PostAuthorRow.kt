/*
 * Renders a post's author header: an avatar, then a name line that ends with either permission
 * badge icons or a level tag. The one optional click callback is attached to both the avatar and
 * the name text. Passing nameLineHeight switches the outer row to top alignment and gives the name
 * line that fixed height, so the name centres within a band aligned with the avatar's top.
 * avatarOffsetY can shift the avatar to fine-tune that alignment.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import androidx.compose.ui.tooling.preview.Preview

/**
 * 帖子头部：头像 + 用户名 + 徽章 + 等级标签。
 *
 * 徽章显示：优先使用 [badges] 参数，为空时降级到 [levelBadge] 文本。
 *
 * @param name 用户名
 * @param badges 权限徽章 slug 列表（空列表表示无徽章）
 * @param levelBadge 等级文本（如 "Lv38"），仅在 badges 为空时显示
 */
@Composable
fun PostAuthorRow(
    name: String,
    modifier: Modifier = Modifier,
    avatarUrl: String? = null,
    badges: List<AuthorBadge> = emptyList(),
    levelBadge: String? = null,
    avatarSize: Dp = NovelDimens.avatarListRow,
    nameLineHeight: Dp? = null,
    avatarOffsetY: Dp = 0.dp,
    onNameClick: (() -> Unit)? = null,
) {
    // With nameLineHeight null, the avatar and the name line centre against each other. With a
    // value such as 24.dp, both start at the top and the name is centred only inside that 24dp
    // band.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
        verticalAlignment = if (nameLineHeight != null) Alignment.Top else Alignment.CenterVertically,
    ) {
        // offset shifts where the avatar is drawn without changing its measured size, so
        // avatarOffsetY never changes the row's height.
        UserAvatar(
            name = name,
            modifier = Modifier
                .offset(y = avatarOffsetY)
                .then(if (onNameClick != null) Modifier.clickable(onClick = onNameClick) else Modifier),
            size = avatarSize,
            avatarUrl = avatarUrl,
        )

        // 名称行：固定行高时与头像顶部对齐
        Row(
            modifier = Modifier
                .weight(1f)
                .then(if (nameLineHeight != null) Modifier.height(nameLineHeight) else Modifier),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, fill = false) lets a long name shrink and ellipsize on one line without
            // stretching a short one, so the badge or tag stays right after the name instead of at
            // the far end.
            Text(
                name,
                color = NovelTheme.extended.textMid,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                ),
                modifier = Modifier
                    .weight(1f, fill = false)
                    .then(if (onNameClick != null) Modifier.clickable(onClick = onNameClick) else Modifier),
            )
            // A non-empty badge list always wins and levelBadge is ignored. A null or blank
            // levelBadge with no badges shows nothing after the name, not even the spacer.
            if (badges.isNotEmpty()) {
                Spacer(Modifier.width(NovelSpacing.s1))
                AuthorBadgeIcons(badges = badges, size = 22.dp)
            } else if (!levelBadge.isNullOrBlank()) {
                Spacer(Modifier.width(NovelSpacing.s1))
                LevelTagFromBadge(levelBadge)
            }
        }
    }
}

/**
 * badges defaults to empty here, so the preview shows only the level-tag path.
 */
@Preview
@Composable
private fun PostAuthorRowPreview() {
    NovelTheme {
        PostAuthorRow(
            name = "永恒的星辰",
            levelBadge = "Lv38",
        )
    }
}
