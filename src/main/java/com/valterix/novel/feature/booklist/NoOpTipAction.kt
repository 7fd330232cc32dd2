package com.valterix.novel.feature.booklist

/**
 * Separate stateless singleton with the same empty behaviour as NoOpLikeAction.
 */
internal object NoOpTipAction : () -> Unit {
    override fun invoke() {}
}
