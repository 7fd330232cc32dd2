/*
 * Three Compose building blocks for list screens: a clickable row with an icon, a title, an
 * optional subtitle, optional trailing text and an optional chevron; a rounded hint strip; and a
 * section header with optional trailing text. Each takes its colors from NovelTheme.extended and
 * its spacing from NovelDimens and NovelSpacing. The preview wraps them in NovelTheme to supply
 * those values.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle

/** 通用列表行：左图标 + 主副文 + 右附加文本 + 可选箭头。 */
@Composable
fun RowItem(
  icon: ImageVector,
  title: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  subtitle: String? = null,
  trailingText: String? = null,
  trailingTextColor: Color? = null,
  showChevron: Boolean = true,
) {
  val extended = NovelTheme.extended
  // The Surface takes onClick, so the whole row is one click target. Its transparent color lets
  // the parent background show through.
  Surface(
    onClick = onClick,
    modifier = modifier.fillMaxWidth(),
    color = Color.Transparent,
  ) {
    // The padding sits inside the Surface, so the padded area is also clickable.
    Row(
      modifier = Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The icon has a null contentDescription because the title text beside it carries the row's
      // meaning.
      Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(NovelDimens.iconBody),
        tint = extended.textLow,
      )
      Spacer(Modifier.width(NovelSpacing.s3))
      // weight(1f) gives the text column whatever width the icon, trailing text and chevron leave.
      // A long title then ends in an ellipsis instead of pushing the trailing items off the row.
      Column(modifier = Modifier.weight(1f)) {
        Text(
          title,
          style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, fontWeight = FontWeight.Medium),
          color = extended.textHi,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
        if (subtitle != null) {
          Text(
            subtitle,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp),
            color = extended.textLow,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
        }
      }
      // A null trailingTextColor falls back to textLow. The spacer that follows is added only with
      // the trailing text, so a row with only a chevron gets no extra gap.
      if (trailingText != null) {
        Text(
          trailingText,
          style = MaterialTheme.typography.bodyMedium.asNumStyle(),
          color = trailingTextColor ?: extended.textLow,
        )
        Spacer(Modifier.width(NovelSpacing.s2))
      }
      // The auto-mirrored arrow flips direction in right-to-left layouts.
      if (showChevron) {
        Icon(
          imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
          contentDescription = null,
          modifier = Modifier.size(NovelDimens.iconInline),
          tint = extended.textDis,
        )
      }
    }
  }
}

/** 灰框提示带——用于"提示带"类型的轻警告。 */
@Composable
fun HintBar(
  text: String,
  modifier: Modifier = Modifier,
  containerColor: Color? = null,
  contentColor: Color? = null,
  ) {
  val extended = NovelTheme.extended
  // A null containerColor or contentColor falls back to bgSurface3 or textLow. The Text below sets
  // no color, so it takes the Surface's contentColor.
  Surface(
    modifier = modifier,
    shape = RoundedCornerShape(6.dp),
    color = containerColor ?: extended.bgSurface3,
    contentColor = contentColor ?: extended.textLow,
  ) {
    Text(
      text = text,
      modifier = Modifier.padding(horizontal = NovelSpacing.s3, vertical = NovelSpacing.s2),
      style = MaterialTheme.typography.bodyMedium,
    )
  }
}

/** 列表头部小节标题——类似"结果 (24)"。 */
@Composable
fun SectionTitle(
  title: String,
  modifier: Modifier = Modifier,
  trailing: String? = null,
) {
  val extended = NovelTheme.extended
  Row(
    modifier = modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // weight(1f) lets the title fill the row, which pushes any trailing text to the end edge.
    Text(title, style = MaterialTheme.typography.titleSmall, color = extended.textHi, modifier = Modifier.weight(1f))
    if (trailing != null) {
      Text(trailing, style = MaterialTheme.typography.bodyMedium.asNumStyle(), color = extended.textLow)
    }
  }
}

@Preview(name = "RowItem", showBackground = true)
@Composable
private fun RowItemPreview() {
  NovelTheme {
    Column {
      // trailingText is left out here, so the row shows only the subtitle and the chevron on its
      // right.
      RowItem(
        icon = Icons.Default.LibraryBooks,
        title = "我的书架",
        subtitle = "3 本连载中，1 本更新中",
        onClick = {},
        showChevron = true,
      )
      HintBar(text = "下拉可刷新；左滑可移除")
      SectionTitle(title = "搜索结果", trailing = "24")
    }
  }
}
