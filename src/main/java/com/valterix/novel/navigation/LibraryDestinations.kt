/*
 * Registers two fixed-route library destinations, each popping the back stack on back. The pending
 * list also builds its view model through a factory tied to the navigation entry.
 */
package com.valterix.novel.navigation

import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.valterix.novel.core.data.AppDataSources
import com.valterix.novel.feature.bookshelf.BookshelfRoutes
import com.valterix.novel.feature.library.ManualAddBookScreen
import com.valterix.novel.feature.library.PendingClassificationListScreen
import com.valterix.novel.feature.library.PendingClassificationViewModel

/** "library/add-book": add a book from another site by its share link. */
internal fun NavGraphBuilder.addExternalBookDestination(
    navController: NavHostController,
    dataSources: AppDataSources,
) {
    composable("library/add-book") {
        ManualAddBookScreen(
            bookRepository = dataSources.bookRepository,
            onBack = { navController.popBackStack() },
        )
    }
}

/** "library/pending": books whose genre is put to the vote; a book opens in the bookshelf graph. */
internal fun NavGraphBuilder.pendingClassificationDestination(
    navController: NavHostController,
    dataSources: AppDataSources,
) {
    // Inside a composable destination, viewModel() uses the back stack entry as owner. The
    // initializer runs only when this entry has no instance yet. The instance outlives
    // recompositions and configuration changes and is cleared when the entry is popped.
    composable("library/pending") {
        val pendingViewModel: PendingClassificationViewModel = viewModel(
            factory = viewModelFactory {
                initializer { PendingClassificationViewModel(dataSources.classificationRepository) }
            },
        )
        // Every book opens through BookshelfRoutes.bookDetail with the same fixed source string,
        // whichever book was tapped.
        PendingClassificationListScreen(
            viewModel = pendingViewModel,
            onBack = { navController.popBackStack() },
            onOpenBook = { bookId -> navController.navigate(BookshelfRoutes.bookDetail(bookId, "待分类")) },
        )
    }
}
