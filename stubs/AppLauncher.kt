// The start: the backend's stand-in and MainActivity under Robolectric, the Android host here.
// Run with `mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false` (the README's command).
package com.valterix.novel.stub

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import com.valterix.novel.MainActivity
import java.io.File
import org.junit.AfterClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app against the stand-in (by `novel.baseUrl`), prints its first screen's text and saves a PNG of it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The first screen is drawn once the stand-in's communities have arrived.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("社区", substring = true)).fetchSemanticsNodes().size > 1 }
        compose.waitForIdle()
        val texts = compose.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("First screen of the app (backend ${backend.baseUrl}):")
        texts.forEach { println("  $it") }
        val png = File("target/first-screen.png")
        val shot = compose.runOnUiThread { compose.activity.window.decorView.drawToBitmap() }
        png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    companion object {
        private val backend = StubBackend.start().also { System.setProperty("novel.baseUrl", it.baseUrl) }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()
    }
}
