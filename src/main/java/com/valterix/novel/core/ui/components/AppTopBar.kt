/*
 * Wraps the Material 3 TopAppBar into a reusable bar. The title is kept to one ellipsized line, a
 * back button shows only when a callback is given, and the caller's actions fill the trailing
 * slot. Two previews render it inside NovelTheme.
 */
package com.valterix.novel.core.ui.components

import android.content.res.Configuration
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.valterix.novel.core.ui.theme.NovelTheme

/** Top app bar with a single-line title, an optional back button and trailing actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable () -> Unit = {}
) {
    // TopAppBar is experimental in Material 3, which is why the function opts in.
    TopAppBar(
        title = {
            Text(
                text = title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        modifier = modifier,
        navigationIcon = {
            onBack?.let {
                // The onBack lambda itself is the click handler; when onBack is null, the
                // navigation slot stays empty.
                IconButton(onClick = it) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                }
            }
        },
        actions = { actions() }
    )
}

/**
 * Light preview with a short title and a back button.
 */
@Preview(showBackground = true)
@Composable
private fun AppTopBarPreview() {
    NovelTheme {
        AppTopBar(title = "书架", onBack = {})
    }
}

/**
 * Dark preview with a long title, to check that it ellipsizes on one line instead of wrapping.
 */
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun AppTopBarLongTitleDarkPreview() {
    NovelTheme {
        AppTopBar(
            title = "这是一个非常非常长的标题，用来检查标题过长时的显示效果",
            onBack = {}
        )
    }
}
