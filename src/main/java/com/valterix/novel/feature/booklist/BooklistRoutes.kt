/*
 * Builds navigation route strings for the booklist list and detail screens. LIST and DETAIL are
 * the patterns with placeholders, and list and detail fill them in. id, title and booklistId are
 * percent-encoded, while mode and source are inserted as given.
 */
package com.valterix.novel.feature.booklist

import java.net.URLEncoder

/**
 * 书单路由：
 * - `booklist/list?mode={mode}&id={id}&title={title}`：列表
 * - `booklist/detail?booklistId={booklistId}&source={source}`：详情
 */
object BooklistRoutes {
    const val ARG_TITLE = "title"
    const val ARG_ID = "id"
    const val ARG_SOURCE = "source"

    const val LIST = "booklist/list?mode={mode}&id={id}&title={title}"
    const val DETAIL = "booklist/detail?booklistId={booklistId}&source={source}"

    /**
     * With the defaults, id and title are empty, giving "id=&title=".
     */
    fun list(mode: String, id: String = "", title: String = ""): String =
        "booklist/list?mode=$mode&id=${encode(id)}&title=${encode(title)}"

    fun detail(booklistId: String, source: String = "list"): String =
        "booklist/detail?booklistId=${encode(booklistId)}&source=$source"

    /**
     * Form encoding turns a space into '+', which the route would not decode, so it becomes "%20".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
