/*
 * Shows the account's achievement badges as a three-column grid in which badges of one series fold
 * into a single cell, with a detail dialog for each cell where a badge can be worn or taken off.
 * AchievementsScreen fetches the list from AccountRepository and keeps it in local Compose state.
 * groupAchievements turns that list into AchievementGroup values, which GroupCell and
 * GroupDetailDialog render. A wear toggle sends the whole new set of worn grant ids, and on
 * success it bumps reloadKey so the list is fetched again with fresh worn flags.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import coil.compose.AsyncImage

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.AchievementBadge
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.formatIsoMinute

import kotlinx.coroutines.launch

/**
 * Upper bound on manually worn badges, checked only when adding; auto-display badges are excluded
 * from the count because wornSelectable filters them out.
 */
private const val MAX_WORN_BADGES = 4

/**
 * 成就勋章墙。勋章按 [AchievementBadge.series] 折叠成分组格子，点任意格子弹出详情对话框，
 * 列出同组全部级别，并可在其中佩戴 / 取消佩戴。
 */
@Composable
fun AchievementsScreen(
  accountRepository: AccountRepository,
  onBack: () -> Unit,
  modifier: Modifier = Modifier,
  /** 佩戴 / 取消佩戴成功后回调。 */
  onWornChanged: () -> Unit = {},
) {
  // Starts true so the first frame shows the loading view instead of an empty grid before the
  // first fetch ends.
  var loading by remember { mutableStateOf(true) }
  var error by remember { mutableStateOf<String?>(null) }
  var items by remember { mutableStateOf<List<AchievementBadge>>(emptyList()) }
  // The group whose detail dialog is open; null means no dialog is shown.
  var picked by remember { mutableStateOf<AchievementGroup?>(null) }
  /** 佩戴 / 取消佩戴请求进行中的 grantId（防连点）。 */
  var busyGrantId by remember { mutableStateOf<String?>(null) }
  /** 加载轮次：每次需要重新拉取勋章（重试 / 佩戴成功）就自增一次触发重新 fetch。 */
  var reloadKey by remember { mutableStateOf(0) }
  /** 居中提示文案。 */
  var toast by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  // Keyed on reloadKey, so the fetch runs once on first composition and again each time reloadKey
  // changes. Clearing error first lets a retry drop the old message.
  LaunchedEffect(reloadKey) {
    loading = true
    error = null
    when (val result = accountRepository.getBadgeAchievements()) {
      is ApiResult.Success -> items = result.data
      is ApiResult.Failure -> error = result.error.message
    }
    loading = false
  }

  // Regrouping runs only when a new items list is assigned, not on every recomposition.
  val groups = remember(items) { groupAchievements(items) }
  // Groups with at least one owned level; the grid shows these a second time above the full list.
  val ownedGroups = groups.filter { it.owned }
  // 当前手动佩戴的勋章：已拥有、非自动显示且已佩戴。
  val wornSelectable = items.filter { it.owned && !it.autoDisplay && it.worn }

  Scaffold(
    modifier = modifier.fillMaxSize(),
    topBar = {
      ScreenBar(
        title = "我的成就",
        onBack = onBack,
      )
    },
  ) { innerPadding ->
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
      // Loading is checked first, so during a retry the spinner replaces the old error.
      when {
        loading -> LoadingView()
        // The elvis is needed because a delegated local var cannot be smart-cast after the null
        // check.
        error != null -> ErrorView(message = error ?: "加载失败", onRetry = { reloadKey++ })
        else -> {
          LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
              start = NovelDimens.gutter,
              top = NovelSpacing.md,
              end = NovelDimens.gutter,
              bottom = NovelSpacing.xl,
            ),
            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s4),
          ) {
            // maxLineSpan is 3 here, so the header takes a whole row instead of one cell.
            item(span = { GridItemSpan(maxLineSpan) }) {
              SectionHeader(text = "已获得 ${ownedGroups.size} 枚")
            }
            // With no owned groups, a hint row takes the place of the owned cells.
            if (ownedGroups.isEmpty()) {
              item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                  text = "还没有收集到任何成就，去读书或写作试试吧",
                  modifier = Modifier.fillMaxWidth().padding(horizontal = NovelSpacing.sm),
                  color = NovelTheme.extended.textLow,
                  fontSize = 12.sp,
                )
              }
            } else {
              // Owned groups appear in both sections, so the "owned-" and "all-" prefixes keep
              // lazy item keys unique.
              items(ownedGroups, key = { "owned-${it.key}" }) { group ->
                GroupCell(group = group, onClick = { picked = group })
              }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
              Spacer(Modifier.height(NovelSpacing.s2))
              SectionHeader(text = "全部徽章 ${groups.size} 枚")
            }
            // Every group is listed here, owned or not, in the first-seen order that
            // groupAchievements keeps.
            items(groups, key = { "all-${it.key}" }) { group ->
              GroupCell(group = group, onClick = { picked = group })
            }
          }
        }
      }
    }
  }

  // The dialog stays open while picked is non-null. The busyGrantId guard in onToggleWear blocks a
  // second request even from rows whose button is still enabled, since LevelRow disables only the
  // row that matches busyGrantId.
  picked?.let { group ->
    GroupDetailDialog(
      group = group,
      busyGrantId = busyGrantId,
      onToggleWear = { badge ->
        val grantId = badge.grantId
        // 无 grantId 的勋章不可操作；已有请求在提交中时忽略。
        if (grantId.isNullOrBlank() || busyGrantId != null) return@GroupDetailDialog
        // 取消佩戴就剔除本地副本，佩戴就追加（点击时 badge 还未 worn）；已达上限时提示。
        val next = if (badge.worn) {
          // Removing by grantId takes the badge off. Example: worn grant ids [a, b] with b tapped
          // gives [a].
          wornSelectable.filter { it.grantId != grantId }
        } else {
          // Example: with 4 manual badges already worn, a fifth tap only shows the toast and sends
          // no request.
          if (wornSelectable.size >= MAX_WORN_BADGES) {
            toast = "最多显示 4 枚，先取消一枚再试"
            return@GroupDetailDialog
          }
          // The tapped badge is appended as it stood at click time; only its grantId is used
          // below.
          wornSelectable + badge
        }
        busyGrantId = grantId
        scope.launch {
          // The server gets the complete worn set, not a diff; mapNotNull drops any entry without
          // a grantId.
          when (val result = accountRepository.setWornBadges(next.mapNotNull { it.grantId })) {
            is ApiResult.Success -> {
              // Closing the dialog first avoids showing the old group with stale worn flags while
              // the reload runs.
              picked = null
              // badge.worn is the value captured at click, so it describes the action just taken,
              // not the refreshed state.
              toast = if (badge.worn) "已取消佩戴「${badge.name}」" else "已佩戴「${badge.name}」"
              // Refetching is what brings the new worn flags into items and the regrouped cells.
              reloadKey++
              // 落库成功后通知宿主刷新。
              onWornChanged()
            }
            is ApiResult.Failure -> toast = result.error.message
          }
          // Cleared after both outcomes so the buttons become usable again.
          busyGrantId = null
        }
      },
      onDismiss = { picked = null },
    )
  }

  // 操作结果提示。
  CenterToast(text = toast, onDismiss = { toast = null })
}

/**
 * Header text for a grid section; callers put it in a full-width item.
 */
@Composable
private fun SectionHeader(text: String) {
  Text(
    text = text,
    modifier = Modifier.padding(top = NovelSpacing.s2, bottom = NovelSpacing.s1),
    color = NovelTheme.extended.textHi,
    style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold),
  )
}

/**
 * One grid cell for a group. It shows the icon of group.display, faded to 32% opacity when nothing
 * in the group is owned. Without an icon it shows a rounded box holding the first character of the
 * label, which is empty for an empty label.
 */
@Composable
private fun GroupCell(
  group: AchievementGroup,
  onClick: () -> Unit,
) {
  val colors = NovelTheme.extended
  val display = group.display
  Column(
    modifier = Modifier
      .clickable(onClick = onClick)
      .padding(vertical = NovelSpacing.s1),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    if (!display.iconUrl.isNullOrBlank()) {
      AsyncImage(
        model = display.iconUrl,
        contentDescription = group.label,
        modifier = Modifier
          .size(64.dp)
          .then(if (group.owned) Modifier else Modifier.alpha(0.32f)),
      )
    } else {
      // Fallback tile keeps the 64dp size so cells without an icon line up with the others.
      Box(
        modifier = Modifier
          .size(64.dp)
          .background(colors.bgSurface3, RoundedCornerShape(16.dp))
          .border(1.dp, color = colors.dividerStrong, shape = RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
      ) {
        Text(
          text = group.label.take(1),
          color = colors.textMid,
          fontSize = 20.sp,
          fontWeight = FontWeight.Bold,
        )
      }
    }
    Spacer(Modifier.height(NovelSpacing.s1))
    Text(
      text = group.label,
      color = if (group.owned) colors.textHi else colors.textLow,
      textAlign = TextAlign.Center,
      maxLines = 2,
      style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
    )
    // Status under the label comes from AchievementGroup.statusText, for example "已达 Lv.3".
    Text(
      text = group.statusText,
      modifier = Modifier.padding(top = 2.dp),
      color = if (group.owned) colors.textMid else colors.textDis,
      textAlign = TextAlign.Center,
      maxLines = 1,
      style = TextStyle(fontSize = 10.sp),
    )
  }
}

/**
 * Modal detail for one group: the display icon and title, then one LevelRow per level in
 * group.items order, highest level first. busy is true only for the row whose grantId equals
 * busyGrantId.
 */
@Composable
private fun GroupDetailDialog(
  group: AchievementGroup,
  /** 正在提交佩戴 / 取消佩戴的 grantId（防连点）；非空会把对应等级按钮置为不可点。 */
  busyGrantId: String?,
  onToggleWear: (AchievementBadge) -> Unit,
  onDismiss: () -> Unit,
) {
  val colors = NovelTheme.extended
  Dialog(onDismissRequest = onDismiss) {
    Surface(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(18.dp),
      color = MaterialTheme.colorScheme.surface,
    ) {
      Column(
        modifier = Modifier.padding(NovelSpacing.lg),
      ) {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
          if (!group.display.iconUrl.isNullOrBlank()) {
            AsyncImage(
              model = group.display.iconUrl,
              contentDescription = group.label,
              modifier = Modifier
                .size(88.dp)
                .then(if (group.owned) Modifier else Modifier.alpha(0.32f)),
            )
          }
          Spacer(modifier = Modifier.height(NovelSpacing.s2))
          Text(
            text = buildString {
              append(group.label)
              // Example: a series of 3 badges titled "Reader" becomes "Reader · 3 级"; a single
              // badge gets no suffix.
              if (group.items.size > 1) append(" · ${group.items.size} 级")
            },
            color = colors.textHi,
            style = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold),
          )
          Spacer(modifier = Modifier.height(4.dp))
          Text(
            text = group.statusText,
            color = if (group.owned) colors.textMid else colors.textLow,
            style = TextStyle(fontSize = 12.sp),
          )
        }
        Spacer(modifier = Modifier.height(NovelSpacing.md))
        // The level list is capped at 340dp and scrolls, so long series do not push the close
        // button off screen.
        Column(
          modifier = Modifier
            .heightIn(max = 340.dp)
            .verticalScroll(rememberScrollState()),
        ) {
          group.items.forEachIndexed { index, badge ->
            if (index > 0) Divider(color = colors.divider)
            LevelRow(
              badge = badge,
              busy = busyGrantId != null && busyGrantId == badge.grantId,
              onToggleWear = onToggleWear,
            )
          }
        }
        Spacer(modifier = Modifier.height(NovelSpacing.md))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
          TextButton(onClick = onDismiss) { Text("关闭") }
        }
      }
    }
  }
}

/**
 * One level of a series. Its trailing control depends on two flags: owned auto-display badges get
 * a plain label, other owned badges get a wear toggle, and unowned badges get "未获得".
 */
@Composable
private fun LevelRow(
  badge: AchievementBadge,
  /** 正在提交佩戴 / 取消佩戴（防连点）。 */
  busy: Boolean,
  onToggleWear: (AchievementBadge) -> Unit,
) {
  val colors = NovelTheme.extended
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    if (!badge.iconUrl.isNullOrBlank()) {
      AsyncImage(
        model = badge.iconUrl,
        contentDescription = badge.name,
        modifier = Modifier
          .size(40.dp)
          .then(if (badge.owned) Modifier else Modifier.alpha(0.32f)),
      )
    }
    Spacer(Modifier.width(NovelSpacing.s3))
    Column(modifier = Modifier.weight(1f)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
          text = badge.name,
          color = if (badge.owned) colors.textHi else colors.textMid,
          style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
        )
        if (badge.level != null) {
          Spacer(Modifier.width(6.dp))
          Text(
            text = "Lv.${badge.level}",
            color = colors.textLow,
            style = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold),
          )
        }
      }
      Text(
        text = badge.conditionText,
        color = colors.textLow,
        style = TextStyle(fontSize = 11.5.sp),
      )
      if (badge.owned) {
        // The grant time is shown only when the badge is owned and formatIsoMinute yields a
        // non-blank string.
        val grantedTime = badge.grantedAt?.let { formatIsoMinute(it) }
        if (!grantedTime.isNullOrBlank()) {
          Text(
            text = "获得于 $grantedTime",
            color = colors.textDis,
            style = TextStyle(fontSize = 10.5.sp),
          )
        }
      }
    }
    when {
      badge.owned && badge.autoDisplay ->
        // 自动显示的勋章：不提供佩戴操作。
        Text(
          text = "自动显示",
          color = colors.textLow,
          style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
        )
      // Reached only when the badge is owned and autoDisplay is false, which matches the set the
      // parent counts as manually worn.
      badge.owned ->
        // 可佩戴（autoDisplay=false）：点按切换佩戴 / 取消。文案随当前佩戴态翻转。
        TextButton(
          onClick = { onToggleWear(badge) },
          enabled = !busy,
          contentPadding = PaddingValues(horizontal = NovelSpacing.s2, vertical = 0.dp),
        ) {
          Text(
            text = when {
              // busy takes precedence, so the in-flight row shows progress whatever its worn flag.
              busy -> "提交中…"
              badge.worn -> "取消佩戴"
              else -> "佩戴"
            },
            color = if (badge.worn) colors.textMid else NovelTheme.community.main,
            style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
          )
        }
      else ->
        // 未获得：无佩戴入口。
        Text(
          text = "未获得",
          color = colors.textDis,
          style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
        )
    }
  }
}

// ────────────────────────── 分组辅助 ──────────────────────────

private fun groupAchievements(list: List<AchievementBadge>): List<AchievementGroup> {
  // LinkedHashMap keeps groups in the order their first badge appears in the input list. A blank
  // or null series falls back to a per-badge key "C:" plus the code, so such badges stay alone.
  val map = LinkedHashMap<String, MutableList<AchievementBadge>>()
  for (badge in list) {
    val key = badge.series?.takeIf { it.isNotBlank() } ?: "C:${badge.code}"
    map.getOrPut(key) { mutableListOf() }.add(badge)
  }
  return map.map { (key, items) ->
    // 按 level 降序，最高级排首。
    val sorted = items.sortedByDescending { it.level ?: 0 }
    // first() cannot fail: every map entry was created together with one added badge.
    val first = sorted.first()
    AchievementGroup(
      key = key,
      // 折叠组名：{SERIES} · {LABEL} 取 · 左侧；无 series 的成就用自身名字。
      label = if (first.series != null) first.name.substringBefore("·").trim() else first.name,
      items = sorted,
      sorted.filter { it.owned },
    )
  }
}

/**
 * Badges of one series folded into one cell: [items] by level, highest first, and the owned ones
 * among them in [ownedItems].
 */
internal data class AchievementGroup(
  val key: String,
  val label: String,
  val items: List<AchievementBadge>,
  val ownedItems: List<AchievementBadge>,
) {
  /**
   * A group counts as owned as soon as any one of its levels is owned.
   */
  val owned: Boolean get() = ownedItems.isNotEmpty()

  /** The badge the cell shows: the highest owned level, or else the first level to earn. */
  val display: AchievementBadge get() = ownedItems.firstOrNull() ?: items.last()

  /**
   * The level is shown only for multi-level groups; an owned level without a number falls back to
   * "已获得".
   */
  val statusText: String
    get() = when {
      !owned -> "未获得"
      items.size > 1 -> display.level?.let { "已达 Lv.$it" } ?: "已获得"
      else -> "已获得"
    }
}
