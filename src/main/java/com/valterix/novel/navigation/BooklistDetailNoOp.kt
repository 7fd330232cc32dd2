/*
 * Shared stateless instance; every call returns null, the only value of Nothing?.
 */
package com.valterix.novel.navigation

/** 书单详情页的占位回调——返回 null，不做任何事。 */
object BooklistDetailNoOp : () -> Nothing? {

    override fun invoke(): Nothing? = null
}
