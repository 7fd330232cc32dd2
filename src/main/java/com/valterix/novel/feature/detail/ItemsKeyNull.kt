/*
 * A function object that returns null for any item.
 */
package com.valterix.novel.feature.detail

internal object ItemsKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
