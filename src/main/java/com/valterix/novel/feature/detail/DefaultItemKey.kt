/*
 * Key function that maps any item, including null, to null.
 */
package com.valterix.novel.feature.detail

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
