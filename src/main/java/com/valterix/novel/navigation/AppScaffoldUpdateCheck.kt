/*
 * Forwards an update check to the update center, suspending until that call returns.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.update.UpdateCenter

internal suspend fun checkForUpdate(updateCenter: UpdateCenter) {
    updateCenter.check()
}
