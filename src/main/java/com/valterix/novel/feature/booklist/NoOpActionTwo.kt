package com.valterix.novel.feature.booklist

/**
 * Separate stateless singleton with the same empty behaviour as NoOpAction.
 */
internal object NoOpActionTwo : () -> Unit {
    override fun invoke() {}
}
