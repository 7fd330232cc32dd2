/*
 * Renders a library sort bar: a button that opens a menu of every LibrarySortField, and an icon
 * button that flips the sort direction. The only state held here is whether the menu is open. The
 * chosen field and direction come from the caller, so the caller must update them in onFieldChange
 * and onDirectionToggle or the display will not change.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/** 书库排序字段。 */
enum class LibrarySortField(val label: String) {
    /**
     * The label appears both in the button text and as this entry's menu item.
     */
    RATING("评分"),
}

/** 排序控制条：字段下拉 + 升降序切换按钮。 */
@Composable
fun SortControl(
    field: LibrarySortField,
    ascending: Boolean,
    onFieldChange: (LibrarySortField) -> Unit,
    onDirectionToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This state is local, so the menu closes again if SortControl leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = { expanded = true }) {
            Text("排序：${field.label}")
            Icon(Icons.Filled.ArrowDropDown, contentDescription = "选择排序字段")
        }
        // Dismissing by tapping outside or pressing back closes the menu without calling
        // onFieldChange.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Items follow the enum's declaration order, so any new entry appears in the menu
            // without further changes.
            LibrarySortField.entries.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label) },
                    onClick = { onFieldChange(option); expanded = false },
                )
            }
        }
        Spacer(modifier = Modifier.width(NovelSpacing.sm))
        IconButton(onClick = onDirectionToggle) {
            // Ascending shows an up arrow and descending shows a down arrow, and the description
            // gives the current state.
            Icon(
                if (ascending) Icons.Filled.ArrowUpward else Icons.Filled.ArrowDownward,
                contentDescription = if (ascending) "当前升序，点击切换" else "当前降序，点击切换",
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun SortControlPreview() {
    NovelTheme {
        // entries.first() throws if the enum has no entries.
        SortControl(
            field = LibrarySortField.entries.first(),
            ascending = false,
            onFieldChange = {},
            onDirectionToggle = {},
        )
    }
}
