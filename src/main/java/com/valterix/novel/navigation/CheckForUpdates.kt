/*
 * Suspends while the update center runs a check with its flag set to true.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.update.UpdateCenter

internal class CheckForUpdates(
    private val center: UpdateCenter,
) {
    suspend fun run() {
        center.check(true)
    }
}
