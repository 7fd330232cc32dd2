/*
 * Calling run pops the top destination off the controller's back stack.
 */
package com.valterix.novel.navigation

import androidx.navigation.NavController

internal class PostDetailNavigateBack(
    private val navController: NavController,
) {
    fun run() {
        navController.popBackStack()
    }
}
