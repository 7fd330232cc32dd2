/*
 * The template and of share one query key, so of("a1") gives profile/public?publicId=a1.
 */
package com.valterix.novel.feature.profile

/** 公开主页路由，publicId 走 query。 */
object PublicProfileRoutes {
    const val ARG_PUBLIC_ID = "publicId"

    /** 路由模板。 */
    const val HOME = "profile/public?publicId={$ARG_PUBLIC_ID}"

    /** 拼接实例跳转 route。 */
    fun of(publicId: String): String =
        "profile/public?publicId=$publicId"
}
