/*
 * Fixed route strings for the profile screens; each one is a plain path with no argument
 * placeholders, so it can be used as is.
 */
package com.valterix.novel.feature.profile

/** 个人资料相关页面路由。 */
object ProfileRoutes {
    const val HOME = "profile/home"
    const val AUTH = "profile/auth"
    const val LEDGER = "profile/ledger"
    const val SUBMISSIONS = "profile/submissions"
    const val ACHIEVEMENTS = "profile/achievements"
    const val ABOUT = "profile/about"

    /** 昵称编辑单页。 */
    const val NICKNAME_EDIT = "profile/nickname"

    /** 换绑邮箱单页。 */
    const val EMAIL_CHANGE = "profile/email-change"
}
