/*
 * Forwards banner dismissal to the update center, suspending until that call returns.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.update.UpdateCenter

internal suspend fun dismissUpdateBanner(updateCenter: UpdateCenter) {
    updateCenter.dismissBanner()
}
