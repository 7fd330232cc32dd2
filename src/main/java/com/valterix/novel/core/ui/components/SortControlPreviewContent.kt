/*
 * Holds two cached composable lambdas that draw SortControl with rating selected in ascending
 * order, one inside a default Material 3 Surface and one bare. A preview host runs either by
 * passing a Composer and an int, and both are built once, when the object is first accessed.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Preview content for SortControl, held as cached composable lambda instances.
internal object SortControlPreviewContent {
    /**
     * Surface with no arguments paints the theme's surface colour and sets the matching content
     * colour, so the control is shown on a real screen background.
     */
    internal val ratingAscendingOnSurface: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -1981223669, false,
        @Composable { ->
            androidx.compose.material3.Surface() {

                androidx.compose.foundation.layout.Row(
                    modifier = androidx.compose.ui.Modifier.padding(com.valterix.novel.core.ui.theme.NovelSpacing.md)
                ) {
                    // The arguments are constants and both callbacks are empty, so tapping a field
                    // or the direction changes nothing.
                    SortControl(
                        field = LibrarySortField.RATING,
                        ascending = true,
                        onFieldChange = {},
                        onDirectionToggle = {},
                    )
                }

            }
        }
    ) as (Composer, Int) -> Unit
    /**
     * This is the same control without a Surface, so colours come from the host.
     */
    internal val ratingAscending: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -704662576, false,
        @Composable { ->
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.padding(com.valterix.novel.core.ui.theme.NovelSpacing.md)
            ) {
                SortControl(
                    field = LibrarySortField.RATING,
                    ascending = true,
                    onFieldChange = {},
                    onDirectionToggle = {},
                )
            }
        }
    ) as (Composer, Int) -> Unit
}
