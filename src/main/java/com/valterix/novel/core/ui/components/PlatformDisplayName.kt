/*
 * Maps a platform wire key to a display name: null or blank input gives null, and unknown keys
 * come back unchanged.
 */
package com.valterix.novel.core.ui.components

fun platformDisplayName(wire: String?): String? =
    if (wire.isNullOrBlank()) null
    else when (wire) {
        "fanqie" -> "番茄小说"
        "qidian" -> "起点中文网"
        "ciweimao" -> "刺猬猫"
        "boluobag" -> "菠萝包轻小说"
        else -> wire
    }
