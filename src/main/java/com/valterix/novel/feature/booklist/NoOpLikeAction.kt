/*
 * A shared zero-argument handler that does nothing when invoked.
 */
package com.valterix.novel.feature.booklist

internal object NoOpLikeAction : () -> Unit {
    override fun invoke() {}
}
