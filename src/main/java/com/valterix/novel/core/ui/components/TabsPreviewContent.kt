/*
 * Builds four preview lambdas for NovelTabRow: a single row of three tabs with scrollable off, and
 * a column of two rows with scrollable on. Each layout is drawn once inside a default Material 3
 * Surface and once bare. selectedIndex is a zero-based position in the tabs list, so it must stay
 * below the list's size. All onSelect callbacks are empty, so taps never change which index is
 * passed in.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Preview content for NovelTabRow, held as cached composable lambda instances.
internal object TabsPreviewContent {
    /**
     * The Surface provides the theme's surface background and content colour for the fixed row.
     */
    internal val fixedTabsOnSurface: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -998131007, false,
        @Composable { ->
            androidx.compose.material3.Surface() {
                // Three labels are passed with scrollable false, and selectedIndex 0 refers to the
                // first label.
                com.valterix.novel.core.ui.components.NovelTabRow(
                    tabs = listOf("互动", "系统", "管理"),
                    selectedIndex = 0,
                    onSelect = {},
                    scrollable = false,
                )
            }
        }
    ) as (Composer, Int) -> Unit
    /**
     * This is the same fixed row without a Surface, so colours come from the host composition.
     */
    internal val fixedTabs: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        12879708, false,
        @Composable { ->
            com.valterix.novel.core.ui.components.NovelTabRow(
                tabs = listOf("互动", "系统", "管理"),
                selectedIndex = 0,
                onSelect = {},
                scrollable = false,
            )
        }
    ) as (Composer, Int) -> Unit
    internal val scrollableTabsOnSurface: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -2033734052, false,
        @Composable { ->
            androidx.compose.material3.Surface() {

                // The Column stacks two scrollable rows so they appear in one preview. The bare
                // Modifier adds no padding or size.
                androidx.compose.foundation.layout.Column(
                    modifier = androidx.compose.ui.Modifier
                ) {
                    // selectedIndex 1 refers to the second of two labels, the highest valid index
                    // for this list.
                    com.valterix.novel.core.ui.components.NovelTabRow(
                        tabs = listOf("小说榜", "帖子热榜"),
                        selectedIndex = 1,
                        onSelect = {},
                        scrollable = true,
                    )
                    // The second row uses index 0, so the pair covers both the first and the last
                    // position of a two-tab row.
                    com.valterix.novel.core.ui.components.NovelTabRow(
                        tabs = listOf("我的书架", "书库"),
                        selectedIndex = 0,
                        onSelect = {},
                        scrollable = true,
                    )
                }

            }
        }
    ) as (Composer, Int) -> Unit
    /**
     * This is the bare version of the two stacked rows, with the same labels and indices but no
     * Surface background.
     */
    internal val scrollableTabs: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -1115045833, false,
        @Composable { ->
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier
            ) {
                com.valterix.novel.core.ui.components.NovelTabRow(
                    tabs = listOf("小说榜", "帖子热榜"),
                    selectedIndex = 1,
                    onSelect = {},
                    scrollable = true,
                )
                com.valterix.novel.core.ui.components.NovelTabRow(
                    tabs = listOf("我的书架", "书库"),
                    selectedIndex = 0,
                    onSelect = {},
                    scrollable = true,
                )
            }
        }
    ) as (Composer, Int) -> Unit
}
