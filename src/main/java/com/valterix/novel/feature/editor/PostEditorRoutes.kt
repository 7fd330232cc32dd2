/*
 * Builds route strings for the post editor: HOME declares the query placeholders named by the ARG_
 * constants, and of fills them in.
 */
package com.valterix.novel.feature.editor

/**
 * 发表帖子路由。
 */
object PostEditorRoutes {
    const val HOME: String = "editor/post?section={section}&mode={mode}&water={water}"
    const val ARG_SECTION: String = "section"
    const val ARG_MODE: String = "mode"
    const val ARG_WATER: String = "water"

    /**
     * With the defaults, of("x") yields "editor/post?section=x&mode=post&water=false", with the
     * keys in the same order as in HOME.
     */
    fun of(
        sectionLabel: String,
        mode: String = "post",
        water: Boolean = false,
    ): String =
        "editor/post?section=$sectionLabel&mode=$mode&water=$water"
}
