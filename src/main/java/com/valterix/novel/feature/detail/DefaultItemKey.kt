package com.valterix.novel.feature.detail

import kotlin.jvm.functions.b

/**
 * Returns null for every item, whatever its value.
 */
object DefaultItemKey : b<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
