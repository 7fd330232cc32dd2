/*
 * Registers the post editor destination. It reads section, mode and water from the route and
 * resolves the section label to a CommunitySection, leaving at once when none matches. Otherwise
 * it holds publishing and publishError as state that the screen shows and publishPost updates,
 * plus one draft key both share.
 */
package com.valterix.novel.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.valterix.novel.AppViewModel
import com.valterix.novel.core.data.AppDataSources
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.feature.detail.BookSearcher
import com.valterix.novel.feature.editor.PostEditorRoutes
import com.valterix.novel.feature.editor.PostEditorScreen
import kotlinx.coroutines.launch

/**
 * The post editor: the section comes by its label in the route; publishing goes through
 * [publishPost], which pops back on success. The draft is kept per section.
 */
internal fun NavGraphBuilder.postEditorDestination(
    navController: NavHostController,
    viewModel: AppViewModel,
    dataSources: AppDataSources,
    searcher: BookSearcher,
) {
    composable(
        route = PostEditorRoutes.HOME,
        arguments = listOf(
            navArgument(PostEditorRoutes.ARG_SECTION) {
                // With this default, a URL without a section still matches the route and reaches
                // the label lookup below.
                type = NavType.StringType
                defaultValue = ""
            },
            navArgument(PostEditorRoutes.ARG_MODE) {
                type = NavType.StringType
                defaultValue = "post"
            },
            navArgument(PostEditorRoutes.ARG_WATER) {
                type = NavType.BoolType
                defaultValue = false
            },
        ),
    ) { entry ->
        val sectionLabel = entry.arguments?.getString(PostEditorRoutes.ARG_SECTION).orEmpty()
        // The ?: fallbacks repeat the route defaults for a null arguments bundle.
        val mode = entry.arguments?.getString(PostEditorRoutes.ARG_MODE) ?: "post"
        val water = entry.arguments?.getBoolean(PostEditorRoutes.ARG_WATER) ?: false
        val section = CommunitySection.entries.firstOrNull { it.label == sectionLabel }
        // The pop runs in an effect because navigation must not run during composition; until it
        // happens this frame stays empty.
        if (section == null) {
            // A post needs the community it goes to.
            LaunchedEffect(Unit) { navController.popBackStack() }
            return@composable
        }
        val scope = rememberCoroutineScope()
        // Set before the coroutine starts, so the screen shows the busy state at once; each
        // attempt also clears the previous error.
        val publishing = remember { mutableStateOf(false) }
        val publishError = remember { mutableStateOf<String?>(null) }
        // Built from the enum name, e.g. post:X for a section named X; mode and water are not
        // included, so every editor for one section shares one draft.
        val draftKey = "post:${section.name}"
        PostEditorScreen(
            sectionLabel = sectionLabel,
            onBack = { navController.popBackStack() },
            mode = mode,
            isWater = water,
            publishing = publishing.value,
            publishError = publishError.value,
            onPublish = { title, content, imageUrls, books, booklistIds ->
                publishing.value = true
                publishError.value = null
                scope.launch {
                    // Runs in this destination's scope, so leaving the editor cancels a publish
                    // still in flight.
                    publishPost(
                        dataSources, section, title, content, imageUrls, books, booklistIds, draftKey,
                        viewModel, navController, publishing, publishError,
                    )
                }
            },
            booklistRepository = dataSources.booklistRepository,
            bookSearcher = searcher,
            imageUploader = PostEditorImageUploader(dataSources.postWriteRepository),
            draftStore = dataSources.draftStore,
            draftKey = draftKey,
        )
    }
}
