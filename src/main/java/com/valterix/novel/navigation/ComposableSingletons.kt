package com.valterix.novel.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.valterix.novel.core.ui.components.NovelSnackbarHost

/**
 * Each place this slot is composed remembers its own SnackbarHostState, which survives
 * recompositions of that slot.
 */
@Suppress("ObjectPropertyName", "ClassName")
public object `ComposableSingletons$AppScaffoldKt` {
  // Snackbar host slot of the app scaffold, holding its own remembered state.
  @get:JvmName("getLambda\$_1886217952\$app")
  public val `lambda$-1886217952`: @Composable () -> Unit = {
    val hostState = remember { SnackbarHostState() }
    NovelSnackbarHost(hostState)
  }
}
