/*
 * Navigates back by popping the controller's back stack on every run call.
 */
package com.valterix.novel.navigation

import androidx.navigation.NavController

internal class BooklistDetailNavigateBack(
    private val navController: NavController,
) {
    fun run() {
        navController.popBackStack()
    }
}
