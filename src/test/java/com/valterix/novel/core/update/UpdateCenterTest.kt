/*
 * Tests UpdateCenter in two ways. evaluate and applyPolicy are checked as pure decisions on a
 * manifest, a stored notice and a time, and check is run end to end against a local HttpServer
 * that serves the manifest and the update policy. center builds an instance with the current
 * version fixed at 26 and a fixed clock, and its default base points at a port nothing listens on.
 * evaluate returns both the UI state and a notice for the caller to write.
 */
package com.valterix.novel.core.update

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCenterTest {
    /**
     * The store is backed by the Robolectric context, so the notice that check writes can be read
     * back through readNotice.
     */
    private val store = UpdatePreferenceStore(ApplicationProvider.getApplicationContext())
    private var server: HttpServer? = null

    /**
     * The default clock is ten days in, so now - DAY - 1 stays positive.
     */
    private fun center(baseUrl: String = "http://127.0.0.1:1/", nowMs: Long = DAY * 10) =
        UpdateCenter(baseUrl, store, currentVersionCode = 26, now = { nowMs })

    @After
    fun stop() {
        server?.stop(0)
    }

    @Test
    fun decisionFollowsManifestAndNotice() {
        val updateCenter = center()
        val now = DAY * 10
        val newer = UpdateManifest(versionCode = 27, versionName = "1.3.0", downloadUrl = "http://x/a.apk")

        // No manifest: a manual check reports failure, a silent one keeps the state.
        assertTrue(updateCenter.evaluate(null, manual = true, notice = null, nowMs = now).state is UpdateUiState.Failed)
        assertNull(updateCenter.evaluate(null, manual = false, notice = null, nowMs = now).state)
        // Same version, or no download URL: up to date.
        assertEquals(UpdateUiState.UpToDate, updateCenter.evaluate(newer.copy(versionCode = 26), false, null, now).state)
        // A version equal to the current 26 offers nothing, and an empty download URL also reads
        // as up to date.
        assertEquals(UpdateUiState.UpToDate, updateCenter.evaluate(newer.copy(downloadUrl = ""), false, null, now).state)

        // A new version with no notice shows the banner and records the notice.
        val fresh = updateCenter.evaluate(newer, manual = false, notice = null, nowMs = now)
        assertEquals(UpdateUiState.Available(newer, forced = false, bannerVisible = true), fresh.state)
        // noticeToWrite carries the version and the time, so a later silent check within a day can
        // hide the banner.
        assertEquals(UpdateNotice(27, now), fresh.noticeToWrite)

        // Noticed an hour ago: no banner on a silent check, but a manual one shows it.
        val recent = UpdateNotice(27, now - HOUR)
        assertEquals(false, (updateCenter.evaluate(newer, false, recent, now).state as UpdateUiState.Available).bannerVisible)
        // A hidden banner writes no new notice, so the hour-old notice keeps counting.
        assertNull(updateCenter.evaluate(newer, false, recent, now).noticeToWrite)
        // A manual check ignores the notice window. A silent check shows the banner again once the
        // notice is one millisecond more than a day old.
        assertEquals(true, (updateCenter.evaluate(newer, true, recent, now).state as UpdateUiState.Available).bannerVisible)
        // Noticed over a day ago: shown again.
        assertEquals(true, (updateCenter.evaluate(newer, false, UpdateNotice(27, now - DAY - 1), now).state as UpdateUiState.Available).bannerVisible)

        // Below the supported minimum (raised by the policy): forced, banner always shown.
        val forced = updateCenter.evaluate(updateCenter.applyPolicy(newer, policyMin = 27), false, recent, now).state as UpdateUiState.Available
        // applyPolicy raises minSupportedVersionCode to 27, above the current 26, so the update is
        // forced and the banner shows despite the recent notice.
        assertTrue(forced.forced)
        assertTrue(forced.bannerVisible)
        val min20 = newer.copy(minSupportedVersionCode = 20)
        // A lower policy minimum leaves the manifest's own higher minimum unchanged.
        assertEquals(min20, updateCenter.applyPolicy(min20, policyMin = 15))
    }

    @Test
    fun checkFetchesManifestAndPolicyAndDismissKeepsForced() = runBlocking {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server = http
        var authorization: String? = null
        http.createContext("/download/latest.json") { exchange ->
            val body = """{"versionCode":28,"versionName":"1.4.0","downloadUrl":"novel-28.apk","changelogLines":["修复"],"extra":1}"""
            // The manifest has a relative download URL and an unknown extra field. A response
            // length of 0 makes HttpServer send the body chunked.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        // Records the Authorization header so the test can check that the policy request carries
        // the token.
        http.createContext("/api/v1/app/update-policy") { exchange ->
            authorization = exchange.requestHeaders.getFirst("Authorization")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("""{"minSupportedVersionCode":27}""".toByteArray()) }
        }
        http.start()
        val base = "http://127.0.0.1:${http.address.port}/"
        val updateCenter = UpdateCenter(base, store, currentVersionCode = 26, tokenProvider = { "tok" }, now = { DAY * 20 })

        // check finishes both requests and sets state before it returns, which the assertions
        // right after rely on.
        updateCenter.check(manual = true)

        val state = updateCenter.state.value as UpdateUiState.Available
        assertEquals("${base}download/novel-28.apk", state.manifest.downloadUrl)
        // The manifest has no minimum, so 27 comes from the policy endpoint, and it makes version
        // 26 forced.
        assertEquals(27, state.manifest.minSupportedVersionCode)
        assertTrue(state.forced)
        assertEquals("Bearer tok", authorization)
        assertEquals(UpdateNotice(28, DAY * 20), store.readNotice())

        // Dismissing hides the banner but leaves forced set.
        updateCenter.dismissBanner()
        val dismissed = updateCenter.state.value as UpdateUiState.Available
        assertFalse(dismissed.bannerVisible)
        assertTrue(dismissed.forced)
    }

    private companion object {
        /**
         * Values are in milliseconds, matching the now lambdas.
         */
        const val HOUR = 60L * 60 * 1000
        const val DAY = 24 * HOUR
    }
}
