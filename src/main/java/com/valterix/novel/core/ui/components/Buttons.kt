/*
 * Gives the app's buttons one shared look, with a minimum height and a one-line label.
 * PrimaryButton, CommunityButton and SecondaryButton all take their minimum height from
 * NovelDimens.ButtonHeight and draw their content through ButtonLabel. Only the two filled
 * variants take a loading flag, and they fold it into enabled. SmallButton has no height floor and
 * no enabled or loading state, and it draws its own text in labelMedium.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelTheme

/** Filled button in the primary colour. While [loading] it shows a spinner and takes no clicks. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Loading overrides enabled. With enabled = true and loading = true the button is disabled, so
    // repeated taps during a request do not call onClick again.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = NovelDimens.ButtonHeight),
        enabled = enabled && !loading,
    ) {
        ButtonLabel(text, loading)
    }
}

/** Filled button in the current community's colour. */
@Composable
fun CommunityButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // The colours are read from the community palette provided above this call, so the button
    // follows whichever section's colours are in scope.
    val community = NovelTheme.community
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = NovelDimens.ButtonHeight),
        enabled = enabled && !loading,
        colors = ButtonDefaults.buttonColors(
            containerColor = community.main,
            contentColor = community.on,
        ),
    ) {
        ButtonLabel(text, loading)
    }
}

/** Outlined button for the secondary choice next to a primary one. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = NovelDimens.ButtonHeight),
        enabled = enabled,
    ) {
        // There is no loading parameter here, so the label never shows the spinner.
        ButtonLabel(text, loading = false)
    }
}

/** Compact text button for inline actions. */
@Composable
fun SmallButton(
    text: String,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Text(text, maxLines = 1, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun ButtonLabel(text: String, loading: Boolean) {
    if (loading) {
        // The spinner takes LocalContentColor, which the enclosing button sets. On CommunityButton
        // it therefore matches community.on, the text colour.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = LocalContentColor.current,
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.width(8.dp))
    }
    // A long label is cut to one ellipsized line rather than making the button taller.
    Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
