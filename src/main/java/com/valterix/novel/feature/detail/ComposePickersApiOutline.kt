/*
 * Declares a public final class that has no members.
 */
package com.valterix.novel.feature.detail

public final class ComposePickersApiOutline {
}
