/*
 * Holds a fixed, ordered list of 43 emoji strings.
 */
package com.valterix.novel.core.ui

object EmojiCatalog {
    /**
     * Some entries span two UTF-16 units or end in a variation selector, so treat each item as a
     * whole string, never as one Char.
     */
    val all: List<String> = listOf(
        "\uD83D\uDE00", "\uD83D\uDE04", "\uD83D\uDE01", "\uD83D\uDE06", "\uD83D\uDE0A", "\uD83D\uDE42", "\uD83D\uDE09", "\uD83D\uDE0D", "\uD83E\uDD70", "\uD83D\uDE18",
        "\uD83D\uDE02", "\uD83E\uDD23", "\uD83E\uDD79", "\uD83D\uDE2D", "\uD83D\uDE22", "\uD83D\uDE05", "\uD83D\uDE33", "\uD83E\uDD14", "\uD83D\uDE34", "\uD83D\uDE24",
        "\uD83D\uDE21", "\uD83D\uDE0E", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83E\uDD1D", "✌\uFE0F", "\uD83D\uDC4C",
        "\uD83C\uDF89", "\uD83D\uDD25", "❤\uFE0F", "\uD83D\uDC94", "\uD83D\uDCAF", "⭐", "\uD83C\uDF1F", "✨", "\uD83D\uDCDA", "\uD83D\uDCD6",
        "✍\uFE0F", "☕", "\uD83C\uDF19"
    )
}
