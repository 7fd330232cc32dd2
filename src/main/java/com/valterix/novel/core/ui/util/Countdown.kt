package com.valterix.novel.core.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/** Seconds left on a resend cooldown; 0 means none is running. */
@Stable
class CountdownState {
    var seconds by mutableIntStateOf(0)

    fun start(seconds: Int) {
        this.seconds = seconds
    }
}

/** A [CountdownState] that counts down by one every second while it is above 0. */
@Composable
fun rememberCountdown(): CountdownState {
    val state = remember { CountdownState() }
    val seconds = state.seconds
    LaunchedEffect(state, seconds) {
        if (seconds > 0) {
            delay(1_000L)
            state.seconds = seconds - 1
        }
    }
    return state
}
