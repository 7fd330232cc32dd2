package com.valterix.novel.core.ui.theme

import androidx.compose.ui.text.TextStyle

/** Tabular figures, so counts and scores keep their width as the digits change. */
fun TextStyle.asNumStyle(): TextStyle = copy(fontFeatureSettings = "tnum")

@JvmName("asNumStyleOf")
fun asNumStyle(style: TextStyle): TextStyle = style.asNumStyle()
