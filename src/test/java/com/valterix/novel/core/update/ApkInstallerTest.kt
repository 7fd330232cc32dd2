/*
 * Runs ApkInstaller under Robolectric against a local HttpServer that serves fixed bytes, then
 * follows its state flow to an end state. serve starts the server on a free port and returns its
 * URL, stop shuts the server down after each test, and manifest wraps the URL in an
 * UpdateManifest. One test feeds a zip-shaped package and expects the system install activity to
 * start. The other checks the install-permission gate and the rejection of bytes that are not a
 * package.
 */
package com.valterix.novel.core.update

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApkInstallerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var server: HttpServer? = null

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun serve(path: String, body: ByteArray): String {
        // Port 0 lets the system pick a free port, which is read back from http.address to build
        // the URL.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server = http
        // Every request to path gets status 200 with the exact body length, so the client can read
        // the body to its end.
        http.createContext(path) { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        return "http://127.0.0.1:${http.address.port}$path"
    }

    private fun manifest(url: String) = UpdateManifest(versionCode = 30, versionName = "2.0", downloadUrl = url)

    @Test
    fun downloadsVerifiesAndHandsTheApkToTheSystemInstaller() = runBlocking {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The package is a zip with one AndroidManifest.xml entry of 200,000 patterned bytes. It
        // passes the installer's check here, while the plain text served in the other test does
        // not.
        val apk = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                zip.write(ByteArray(200_000) { (it % 7).toByte() })
                zip.closeEntry()
            }
        }.toByteArray()
        val installer = ApkInstaller(app)

        installer.start(manifest(serve("/novel-30.apk", apk)))
        // start returns before the download ends, so the test waits up to ten seconds for the
        // first Launched or Failed state.
        val end = withTimeout(10_000) {
            installer.state.first { it is InstallState.Launched || it is InstallState.Failed }
        }

        assertEquals(InstallState.Launched, end)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The package is handed over through a content URI with read permission granted, not
        // through a file path.
        assertEquals("content", intent.data?.scheme)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun refusesWithoutInstallPermissionAndRejectsABrokenPackage() = runBlocking {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val installer = ApkInstaller(app)
        val url = serve("/broken.apk", "not an apk".toByteArray())

        installer.start(manifest(url))
        // Without install permission, start stops at NeedsPermission at once, before any download,
        // since the state is read right after the call.
        assertEquals(InstallState.NeedsPermission, installer.state.value)
        installer.openInstallPermissionSettings()
        // Opening the settings resets the state to Idle and starts the unknown-sources settings
        // activity.
        assertEquals(InstallState.Idle, installer.state.value)
        assertEquals(
            android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            shadowOf(app).nextStartedActivity.action,
        )

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        installer.start(manifest(url))
        val end = withTimeout(10_000) {
            installer.state.first { it is InstallState.Launched || it is InstallState.Failed }
        }
        // With permission granted, the text body downloads but fails verification with this
        // message.
        assertEquals(InstallState.Failed("安装包校验失败，请重新下载"), end)
    }
}
