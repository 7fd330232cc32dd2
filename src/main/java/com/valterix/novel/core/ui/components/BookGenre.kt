package com.valterix.novel.core.ui.components

/** A book's genre as the screens show it; [toWire] gives the backend's code. */
enum class BookGenre(val label: String) {
    BAIHE("变百"),
    JIA("变嫁"),
    SINGLE("变单"),
    PURE_BAIHE("纯百"),
    OTHER("其他"),
    UNKNOWN("未分类"),
    ;

    fun toWire(): String = when (this) {
        BAIHE -> "BIAN_BAI"
        JIA -> "BIAN_JIA"
        SINGLE -> "BIAN_DAN"
        PURE_BAIHE -> "PURE_BAI"
        OTHER -> "OTHER"
        UNKNOWN -> "UNKNOWN"
    }
}
