/*
 * A single-line search field built on BasicTextField, with a Material3 DecorationBox supplying the
 * background, placeholder and leading icon, plus a preview that hosts it. The caller owns the
 * text: each edit goes out through onQueryChange and only appears once it comes back as query. The
 * Search key on the keyboard calls onSearch. The field and its decoration share one interaction
 * source, so the decoration can follow the field's focus.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelFullShape
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * 搜索输入组件。
 *
 * 视觉：最小高度 [NovelDimens.searchInputHeight]，圆角 [NovelFullShape]，
 * 背景 `bg-surface-3`，不画下划线；输入文本 `text-hi`；placeholder `text-dis`。
 *
 * 行为契约：
 * - [query] / [onQueryChange] 由调用方持有状态；组件本身不做持久化。
 * - IME Search action 触发 [onSearch]。
 *
 * 输入框左侧放搜索图标（leadingIcon），不放 trailingIcon。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchBarSlot(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "搜索书名 / 作者",
    enabled: Boolean = true,
) {
    // Read once here and reused for the text, placeholder, icon and container colours below.
    val extended = NovelTheme.extended
    // Remembered so the same instance survives recomposition. It is passed to both BasicTextField
    // and DecorationBox so the decoration sees the field's focus and picks the focused or
    // unfocused colours to match.
    val interaction = remember { MutableInteractionSource() }

    // The field is controlled: value is always query. If the caller ignores onQueryChange, typed
    // characters never show. The keyboard action lambda is remembered with onSearch as its key, so
    // a new wrapper is built only when onSearch itself changes. singleLine is set on both the
    // field and the decoration so that they agree. Vertical content padding is zero, which leaves
    // the height to heightIn, for example searchInputHeight, while NovelSpacing.S3 sets only the
    // left and right inset.
    BasicTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = NovelDimens.searchInputHeight),
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = extended.textHi,
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = remember<KeyboardActionScope.() -> Unit>(onSearch) { { onSearch() } },
        ),
        singleLine = true,
        interactionSource = interaction,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = query,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interaction,
                isError = false,
                placeholder = {
                    Text(
                        text = placeholder,
                        style = MaterialTheme.typography.bodyLarge,
                        color = extended.textDis,
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = "搜索",
                        modifier = Modifier.size(NovelDimens.iconInline),
                        tint = extended.textLow,
                    )
                },
                shape = NovelFullShape,
                // 容器背景统一为 bg-surface-3，下划线全部透明
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = extended.bgSurface3,
                    unfocusedContainerColor = extended.bgSurface3,
                    disabledContainerColor = extended.bgSurface3,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
                contentPadding = PaddingValues(horizontal = NovelSpacing.S3, vertical = 0.dp),
            )
        },
    )
}

/**
 * Design-time preview of the field with working local state, so typing can be tried in an
 * interactive preview.
 */
@Preview(showBackground = true)
@Composable
private fun SearchBarSlotPreview() {
    // Supplies the NovelTheme.extended colours that SearchBarSlot reads.
    NovelTheme {
        // Holds the text here because SearchBarSlot keeps none; starting empty shows the
        // placeholder.
        var query by remember { mutableStateOf("") }
        // onQueryChange writes back into query so edits show, and onSearch does nothing since
        // there is nothing to search in a preview.
        SearchBarSlot(
            query = query,
            onQueryChange = { query = it },
            onSearch = {},
            modifier = Modifier.padding(NovelSpacing.S3),
        )
    }
}
