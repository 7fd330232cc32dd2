/*
 * Holds preview content for the shared UI components. Each field is a composable lambda that calls
 * one component a few times with fixed text, fixed numbers and no-op callbacks. Most samples come
 * as a pair, where an outer lambda wraps an inner one in a Surface. The nested objects use plain
 * composable lambdas. The backtick-named objects drive the Composer directly: they check whether
 * they may skip, open trace and source-information markers, build any layout node by hand,
 * remember their callbacks, and close every marker they opened. The sample arguments mix long,
 * empty, zero and null values.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelSpacing
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import com.valterix.novel.core.ui.theme.NovelTheme

/** Compose 预览使用的可组合单例。 */
internal object ComposableSingletons {

    /**
     * Samples for BookCoverPlaceholder: one row of three covers, plus a Surface wrapper around
     * that row.
     */
    object BookCoverPlaceholderKt {
        /**
         * The covers sit in a row padded by NovelSpacing.md and spaced by NovelSpacing.sm. They
         * are centred vertically, so covers of different heights line up on their middles.
         */
        @JvmField
        val lambda1917033844: @Composable () -> Unit = { androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.padding(NovelSpacing.md), horizontalArrangement = Arrangement.spacedBy(NovelSpacing.sm), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            BookCoverPlaceholder(bookName = "变身之后我成了她们的白月光")
            // Passes an empty book name, so the component is composed with no name text at all.
            BookCoverPlaceholder(bookName = "")
            // This is the only call that sets the size, at 48 by 64 dp, so it can be compared with
            // the two covers at the default size.
            BookCoverPlaceholder(bookName = "短", width = 48.dp, height = 64.dp)
        }}

        /**
         * The row field is read when this lambda runs, not when the object is initialized.
         */
        @JvmField
        val lambda814882041: @Composable () -> Unit = { Surface(content = lambda1917033844) }
    }

    /**
     * Samples for BookCard: a column of three cards, each given less data than the one before.
     */
    object BookCardKt {

        /**
         * This field is declared before the column it wraps. That works only because
         * lambda103545332 is read inside the braces, at composition time, after the object has
         * finished initializing. Moving the reference outside the lambda would read the field
         * before it is assigned, giving null.
         */
        @JvmField
        val lambda1098676345: @Composable () -> Unit = { Surface(content = lambda103545332) }

        /**
         * The column uses NovelSpacing.s2 both as padding and as the gap between cards, and
         * centres each card horizontally.
         */
        @JvmField
        val lambda103545332: @Composable () -> Unit = { androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.padding(NovelSpacing.s2), verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2), horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
            // Fills every optional field: a long title, a rating with its count, a source name, a
            // source theme, and a promptMeta built from two literals joined with +.
            BookCard(
                title = "变身之后我成了她们的白月光这本小说名字特别长用于验证两行截断",
                author = "某某作者",
                genre = BookGenre.BAIHE,
                wordCount = 1234567L,
                rating = 8.7,
                ratingCount = 426,
                sourceName = "起点中文网",
                sourceTheme = BookOrigin.CLASSIC,
                promptMeta = "主线是父女双线交替的性别转换叙事，设定完整、伏笔回收干净，" +
                    "变百题材里少见的正剧向长线结构。",
                onClick = {},
            )
            // Leaves out promptMeta and gives intro instead, with null word count and rating and
            // no onClick. This compiles only because BookCard has defaults for every parameter it
            // omits.
            BookCard(
                title = "无推荐理由·回退显示书籍简介（截取）",
                author = "临川渡口",
                genre = BookGenre.JIA,
                wordCount = null,
                rating = null,
                sourceName = "晋江文学城",
                intro = "婚约解除的那天，她才发现自己并不想真的结束。故事从退婚冷静期" +
                    "写起，两条情感线一冷一热交替推进。",
            )
            // Uses zero rather than null for rating and word count, with a rating count of 3. It
            // passes neither promptMeta nor intro, so the card is composed with neither text.
            BookCard(
                title = "理由与简介皆无·该区不渲染",
                author = "佚名",
                genre = BookGenre.SINGLE,
                rating = 0.0,
                wordCount = 0L,
                ratingCount = 3,
            )
        }}
    }

    /**
     * Samples for AppTopBar: a short title with defaults, and a long title with a left-icon click
     * handler.
     */
    object AppTopBarKt {

        /**
         * Draws the back arrow with "返回" as its content description, which accessibility services
         * read out.
         */
        @JvmField
        val lambda44974225: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }

        @JvmField
        val lambda567894475: @Composable () -> Unit = { Surface(content = lambda888909040) }

        /**
         * Only the title is set; every other AppTopBar parameter keeps its default.
         */
        @JvmField
        val lambda888909040: @Composable () -> Unit = { AppTopBar(title = "发现") }

        /**
         * A no-op click is bound to a local first and passed as onLeftIconClick. The long title is
         * there to see how the bar handles text wider than it can show.
         */
        @JvmField
        val lambda977813616: @Composable () -> Unit = { val onClick: () -> Unit = {}
AppTopBar(title = "这是一个特别特别长的页面标题用于验证省略号截断效果", onLeftIconClick = onClick) }

        /**
         * Unlike the other wrappers, this Surface takes the background color of whichever
         * MaterialTheme encloses the preview, or the library default if there is none.
         */
        @JvmField
        val lambda252426421: @Composable () -> Unit = { Surface(color = MaterialTheme.colorScheme.background, content = lambda977813616) }

        @JvmField
        val lambda331778686: @Composable () -> Unit = {}
    }
}

/**
 * Renders two RowItem rows, a spacer and a HintBar inside a Surface. It drives the Composer
 * directly instead of calling Column.
 */
internal object `ComposableSingletons$RowItemKt` {
  /**
   * Keyed by 1040544815, the same number passed to traceEventStart. Its only content is a Surface
   * around the column field below.
   */
  internal val `lambda$1040544815`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1040544815, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C177@5882L772:RowItem.kt#21x3mm")
    // The first argument to shouldExecute is false only when the low two bits of changed equal 2.
    // For example, changed = 6 gives 6 and 3 = 2. In that case the composer may let the body be
    // skipped through skipToGroupEnd.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      // Tracing happens only while a trace is in progress. The start and end calls sit in the same
      // branch, so they always pair up.
      if (isTraceInProgress()) {
        traceEventStart(1040544815, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$RowItemKt.lambda\$1040544815.<anonymous> (RowItem.kt:177)")
      }
      // The column lambda is read when this body runs, so declaring it below causes no problem.
      Surface(null, null, 0L, 0L, 0.0F, 0.0F, null, `ComposableSingletons$RowItemKt`.`lambda$-1778528268`, composer, 12582912, 127)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      // Jumps over the group's stored content so the slot table stays in step with what was
      // skipped.
      composer.skipToGroupEnd()
    }
  }

  internal val `lambda$-1778528268`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1778528268, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C178@5904L740:RowItem.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1778528268, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$RowItemKt.lambda\$-1778528268.<anonymous> (RowItem.kt:178)")
      }
      // Inlined Column: builds the layout node, then emits the children
      sourceInformationMarkerStart(composer, 1341605231,
          "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
      // A bare Modifier with Arrangement.Top and Alignment.Start stacks the children from the top
      // and aligns them to the start edge.
      val modifier: Modifier = Modifier
      val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
      // Every marker opened here must be closed before the body ends. Five are open by the time
      // the content starts.
      sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
      // currentCompositeKeyHashCode gives a Long. hashCode folds it to the Int that
      // SetCompositeKeyHash stores on the node.
      val compositeKeyHash = currentCompositeKeyHashCode(composer, 0).hashCode()
      val localMap = composer.currentCompositionLocalMap
      // Resolves the modifier against the current composition before it is set on the node.
      val materialized = composer.materializeModifier(modifier)
      val factory = ComposeUiNode.Constructor
      sourceInformationMarkerStart(composer, -553112988,
          "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
      if (composer.applier !is Applier<*>) {
        invalidApplier()
      }
      // On first insertion the node is created from ComposeUiNode.Constructor; on later passes the
      // existing node is reused. Either way, endNode must close it.
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(factory)
      } else {
        composer.useNode()
      }
      // Updater.set writes a value to the node only when the node is new or the value differs from
      // the last composition.
      val updater = Updater<ComposeUiNode>(composer)
      updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
      updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
      updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
      updater.set(materialized, ComposeUiNode.SetModifier)
      sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
      sourceInformationMarkerStart(composer, -609233028,
          "C183@6120L2,179@5929L212,190@6420L8,191@6468L2,185@6158L331,193@6506L48,194@6571L59:RowItem.kt#21x3mm")
      val ledgerIcon = Icons.AutoMirrored.Filled.Chat
      // On the first composition the slot holds Composer.Empty, so a new no-op lambda is stored.
      // Later compositions read back that same instance, so RowItem gets an equal callback each
      // time. Remembered slots are matched by position, so these remember groups must run in the
      // same order on every composition.
      sourceInformationMarkerStart(composer, 1504373388, "CC(remember):RowItem.kt#9igjgp")
      var onLedgerClick: Any? = composer.rememberedValue()
      if (onLedgerClick == Composer.Empty) {
        onLedgerClick = {}
        composer.updateRememberedValue(onLedgerClick)
      }
      sourceInformationMarkerEnd(composer)
      // The cast is needed because rememberedValue returns Any?.
      RowItem(ledgerIcon, "积分与票流水", onLedgerClick as () -> Unit, null, "查看收支明细", null, null, false, composer, 25008, 232)
      val suggestionIcon = Icons.AutoMirrored.Filled.Chat
      // Reads the warning color from NovelTheme's extended values for the current composition.
      val warning = NovelTheme.INSTANCE.getExtended(composer, 6).getWarning()
      sourceInformationMarkerStart(composer, 1504384524, "CC(remember):RowItem.kt#9igjgp")
      var onSuggestionClick: Any? = composer.rememberedValue()
      if (onSuggestionClick == Composer.Empty) {
        onSuggestionClick = {}
        composer.updateRememberedValue(onSuggestionClick)
      }
      sourceInformationMarkerEnd(composer)
      // Same shape as the first row, but it fills two slots the first leaves null: the count text
      // "12" and the warning color.
      RowItem(suggestionIcon, "待分类建议", onSuggestionClick as () -> Unit, null, "12 本候选书目等待你的分类建议", "12", warning, false, composer, 221616, 136)
      // Adds NovelSpacing.s2 of vertical space between the rows and the hint bar.
      Spacer(Modifier.height(NovelSpacing.INSTANCE.getS2()), composer, 0)
      // Only the hint text is given; the other HintBar arguments are null.
      HintBar("近 168 小时全站热帖 · 按有效回复数加权 · 更新于 10-13 09:00", null, null, null, composer, 6, 14)
      // Closes the content and Column-body markers, then ends the node, then closes the
      // ReusableComposeNode, Layout and Column markers. This is the reverse of the order they were
      // opened in.
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      composer.endNode()
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      // Skip path: the column node and its remembered callbacks stay as they were last composed.
      composer.skipToGroupEnd()
    }
  }
}

/**
 * Renders three SelectChip filters in a row inside a Surface; only the first is selected.
 */
internal object `ComposableSingletons$SelectChipKt` {
  /**
   * Outer entry: it wraps the row lambda below in a Surface with only its content set.
   */
  internal val `lambda$1364134887`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1364134887, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C81@2782L471:SelectChip.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1364134887, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$SelectChipKt.lambda\$1364134887.<anonymous> (SelectChip.kt:81)")
      }
      Surface(null, null, 0L, 0L, 0.0F, 0.0F, null, `ComposableSingletons$SelectChipKt`.`lambda$1535295468`, composer, 12582912, 127)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }

  /**
   * Builds the row node by hand, then emits one chip per remembered callback.
   */
  internal val `lambda$1535295468`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1535295468, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C82@2804L439:SelectChip.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1535295468, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$SelectChipKt.lambda\$1535295468.<anonymous> (SelectChip.kt:82)")
      }
      // The modifier and arrangement are built before the row markers open: md padding around the
      // row and sm gaps between chips.
      val modifier = Modifier.padding(NovelSpacing.INSTANCE.getMd())
      val horizontalArrangement = Arrangement.spacedBy(NovelSpacing.INSTANCE.getSm())
      // Inlined Row: builds the layout node, then emits the chips
      sourceInformationMarkerStart(composer, 844473419,
          "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
      // The row's measure policy uses the sm spacing and aligns the chips to the top.
      val measurePolicy = rowMeasurePolicy(horizontalArrangement, Alignment.Top, composer, 0)
      sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
      val compositeKeyHash = currentCompositeKeyHashCode(composer, 0).hashCode()
      val localMap = composer.currentCompositionLocalMap
      val materialized = composer.materializeModifier(modifier)
      val factory = ComposeUiNode.Constructor
      sourceInformationMarkerStart(composer, -553112988,
          "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
      // Calls invalidApplier when the composer's applier is not an Applier.
      if (composer.applier !is Applier<*>) {
        invalidApplier()
      }
      composer.startReusableNode()
      // Creates the row node on first insertion and reuses it when recomposing; endNode closes
      // either case.
      if (composer.inserting) {
        composer.createNode(factory)
      } else {
        composer.useNode()
      }
      // Measure policy, locals, key hash and modifier are written to the node in this order, each
      // only when it changed or the node is new.
      val updater = Updater<ComposeUiNode>(composer)
      updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
      updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
      updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
      updater.set(materialized, ComposeUiNode.SetModifier)
      sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
      sourceInformationMarkerStart(composer, 607022879,
          "C86@3068L2,86@3017L54,87@3140L2,87@3088L55,88@3226L2,88@3160L69:SelectChip.kt#21x3mm")
      // Each chip has its own remembered no-op callback. The three remember groups occupy three
      // slots in a fixed order.
      sourceInformationMarkerStart(composer, 989414130, "CC(remember):SelectChip.kt#9igjgp")
      var onAllClick: Any? = composer.rememberedValue()
      if (onAllClick == Composer.Empty) {
        onAllClick = {}
        composer.updateRememberedValue(onAllClick)
      }
      sourceInformationMarkerEnd(composer)
      // The only call that passes true, making "全部" the selected chip.
      SelectChip("全部", true, onAllClick as () -> Unit, null, false, false, composer, 438, 56)
      sourceInformationMarkerStart(composer, 989416434, "CC(remember):SelectChip.kt#9igjgp")
      var onSecondClick: Any? = composer.rememberedValue()
      if (onSecondClick == Composer.Empty) {
        onSecondClick = {}
        composer.updateRememberedValue(onSecondClick)
      }
      sourceInformationMarkerEnd(composer)
      SelectChip("变百", false, onSecondClick as () -> Unit, null, false, false, composer, 438, 56)
      sourceInformationMarkerStart(composer, 989419186, "CC(remember):SelectChip.kt#9igjgp")
      var onLongLabelClick: Any? = composer.rememberedValue()
      if (onLongLabelClick == Composer.Empty) {
        onLongLabelClick = {}
        composer.updateRememberedValue(onLongLabelClick)
      }
      sourceInformationMarkerEnd(composer)
      // A long label, unselected, for checking how a chip handles text wider than it can show.
      SelectChip("一条特别长的筛选文案用于验证截断", false, onLongLabelClick as () -> Unit, null, false, false, composer, 438, 56)
      // Closes the two content markers, ends the row node, then closes the ReusableComposeNode,
      // Layout and Row markers.
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      composer.endNode()
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }
}

/**
 * Renders one ScreenBar titled "帖子详情" inside a Surface.
 */
internal object `ComposableSingletons$ScreenBarKt` {
  /**
   * Outer entry: it wraps the bar lambda below in a Surface and follows the same skip and trace
   * rules as the other entries.
   */
  internal val `lambda$-2122074693`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2122074693, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C115@4440L70:ScreenBar.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-2122074693, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$ScreenBarKt.lambda\$-2122074693.<anonymous> (ScreenBar.kt:115)")
      }
      Surface(null, null, 0L, 0L, 0.0F, 0.0F, null, `ComposableSingletons$ScreenBarKt`.`lambda$716089088`, composer, 12582912, 127)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }

  /**
   * No layout node is built here; ScreenBar is called directly, after its callback is remembered.
   */
  internal val `lambda$716089088`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      716089088, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C116@4497L2,116@4462L38:ScreenBar.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(716089088, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$ScreenBarKt.lambda\$716089088.<anonymous> (ScreenBar.kt:116)")
      }
      sourceInformationMarkerStart(composer, 966847778, "CC(remember):ScreenBar.kt#9igjgp")
      // The navigation callback is stored once and then reused, so ScreenBar receives the same
      // instance on every recomposition.
      var onNavigationClick: Any? = composer.rememberedValue()
      if (onNavigationClick == Composer.Empty) {
        onNavigationClick = {}
        composer.updateRememberedValue(onNavigationClick)
      }
      sourceInformationMarkerEnd(composer)
      // Passes the title and the remembered navigation click; the other positional slots are null.
      ScreenBar("帖子详情", null, onNavigationClick as () -> Unit, null, null, composer, 390, 26)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      // Skip path: the ScreenBar call and its remembered click are left as last composed.
      composer.skipToGroupEnd()
    }
  }
}

/**
 * Shows two SearchBarSlot instances in a padded column: one with an empty query and one with
 * "白月光".
 */
internal object `ComposableSingletons$SearchBarSlotKt` {
  /**
   * Outer entry: it wraps the column lambda below in a Surface.
   */
  internal val `lambda$-2017931273`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2017931273, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C112@4556L487:SearchBarSlot.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-2017931273, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$SearchBarSlotKt.lambda\$-2017931273.<anonymous> (SearchBarSlot.kt:112)")
      }
      Surface(null, null, 0L, 0L, 0.0F, 0.0F, null, `ComposableSingletons$SearchBarSlotKt`.`lambda$-908809156`, composer, 12582912, 127)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }

  /**
   * Builds a column node by hand, then emits the two search bars, each with two remembered
   * callbacks.
   */
  internal val `lambda$-908809156`: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -908809156, false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C113@4578L455:SearchBarSlot.kt#21x3mm")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-908809156, changed, -1,
            "com.valterix.novel.core.ui.components.ComposableSingletons\$SearchBarSlotKt.lambda\$-908809156.<anonymous> (SearchBarSlot.kt:113)")
      }
      // md padding surrounds the whole column; the bars themselves are stacked with no gap set by
      // the column.
      val modifier = Modifier.padding(NovelSpacing.INSTANCE.getMd())
      // Inlined Column: builds the layout node, then emits the search bars
      sourceInformationMarkerStart(composer, 1341605231,
          "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
      val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
      sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh")
      val compositeKeyHash = currentCompositeKeyHashCode(composer, 0).hashCode()
      val localMap = composer.currentCompositionLocalMap
      val materialized = composer.materializeModifier(modifier)
      val factory = ComposeUiNode.Constructor
      sourceInformationMarkerStart(composer, -553112988,
          "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
      if (composer.applier !is Applier<*>) {
        invalidApplier()
      }
      // Creates the column node on first insertion and reuses it later; endNode must close it.
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(factory)
      } else {
        composer.useNode()
      }
      val updater = Updater<ComposeUiNode>(composer)
      updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
      updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
      updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
      updater.set(materialized, ComposeUiNode.SetModifier)
      sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
      sourceInformationMarkerStart(composer, 643985183,
          "C116@4732L2,117@4767L2,114@4649L139,121@4891L2,122@4926L2,119@4805L214:SearchBarSlot.kt#21x3mm")
      sourceInformationMarkerStart(composer, 574965332, "CC(remember):SearchBarSlot.kt#9igjgp")
      // The query-change callbacks discard the new text, so the shown queries stay fixed at "" and
      // "白月光" whatever is typed.
      var onEmptyQueryChange: Any? = composer.rememberedValue()
      if (onEmptyQueryChange == Composer.Empty) {
        onEmptyQueryChange = { _: String -> }
        composer.updateRememberedValue(onEmptyQueryChange)
      }
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, 574966452, "CC(remember):SearchBarSlot.kt#9igjgp")
      var onEmptySearch: Any? = composer.rememberedValue()
      if (onEmptySearch == Composer.Empty) {
        onEmptySearch = {}
        composer.updateRememberedValue(onEmptySearch)
      }
      sourceInformationMarkerEnd(composer)
      // The empty-query bar, with every optional argument left at null or false.
      SearchBarSlot("", onEmptyQueryChange as (String) -> Unit, onEmptySearch as () -> Unit, null, null, false, composer, 438, 56)
      sourceInformationMarkerStart(composer, 574970420, "CC(remember):SearchBarSlot.kt#9igjgp")
      var onFilledQueryChange: Any? = composer.rememberedValue()
      if (onFilledQueryChange == Composer.Empty) {
        onFilledQueryChange = { _: String -> }
        composer.updateRememberedValue(onFilledQueryChange)
      }
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, 574971540, "CC(remember):SearchBarSlot.kt#9igjgp")
      var onFilledSearch: Any? = composer.rememberedValue()
      if (onFilledSearch == Composer.Empty) {
        onFilledSearch = {}
        composer.updateRememberedValue(onFilledSearch)
      }
      sourceInformationMarkerEnd(composer)
      // The only bar given a modifier: sm top padding separates it from the empty bar above.
      SearchBarSlot("白月光", onFilledQueryChange as (String) -> Unit, onFilledSearch as () -> Unit,
          Modifier.padding(top = NovelSpacing.INSTANCE.getSm()), null, false, composer, 438, 48)
      // Closes the two content markers, ends the column node, then closes the ReusableComposeNode,
      // Layout and Column markers.
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      composer.endNode()
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
    else {
      // Skip path: the column node and all four remembered callbacks are kept from the last
      // composition.
      composer.skipToGroupEnd()
    }
  }
}
