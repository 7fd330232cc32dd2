// The backend's stand-in: the site's invite text; the app's update manifest, update policy and APK download, and the
// uploaded images, kept in memory and served at the URL the upload returned.
package com.valterix.novel.stub

import com.valterix.novel.core.network.SiteInviteTextDto
import com.valterix.novel.core.update.UpdateManifest
import com.valterix.novel.core.update.UpdatePolicy
import java.io.ByteArrayOutputStream
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private const val MAX_UPLOAD_BYTES = 10 * 1024 * 1024

/** The update endpoints speak plain camelCase JSON, as UpdateCenter reads them (not NovelJson). */
private val updateJson = Json { explicitNulls = false; encodeDefaults = true }

private inline fun <reified T> okUpdate(value: T) = Answer(200, updateJson.encodeToString(value).toByteArray())

/** The release's APK: a zip whose manifest entry names the version (the installer checks it opens as a zip). */
private fun apkOf(app: SeedApp): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip ->
        zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
        zip.write("versionCode=${app.versionCode}\nversionName=${app.versionName}\n".toByteArray())
        zip.closeEntry()
    }
    return out.toByteArray()
}

/** Keeps the first file part of a multipart body and returns the absolute URL it is served at. */
fun storeUpload(call: Call): String {
    val type = call.header("Content-Type").orEmpty()
    val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: throw invalid("需要 multipart 上传")
    val (headers, bytes) = multipartFile(call.bodyBytes, boundary) ?: throw invalid("没有收到文件")
    if (bytes.isEmpty()) throw invalid("文件为空")
    if (bytes.size > MAX_UPLOAD_BYTES) throw invalid("图片不能超过 10MB")
    val mime = Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
    if (!mime.startsWith("image/")) throw invalid("只能上传图片")
    val ext = Regex("filename=\"[^\"]*\\.(\\w+)\"").find(headers)?.groupValues?.get(1) ?: "img"
    val name = call.state.newId("img") + "." + ext
    call.state.uploads[name] = Upload(bytes, mime)
    return call.baseUrl + "uploads/" + name
}

/** The headers and content of the first part carrying a filename. */
private fun multipartFile(body: ByteArray, boundary: String): Pair<String, ByteArray>? {
    val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indexes are byte offsets
    val delimiter = "--$boundary"
    var at = text.indexOf(delimiter)
    while (at >= 0) {
        val headStart = at + delimiter.length + 2
        val headEnd = text.indexOf("\r\n\r\n", headStart).takeIf { it >= 0 } ?: return null
        val next = text.indexOf("\r\n$delimiter", headEnd).takeIf { it >= 0 } ?: return null
        val headers = text.substring(headStart, headEnd)
        if ("filename=" in headers) return headers to body.copyOfRange(headEnd + 4, next)
        at = next + 2
    }
    return null
}

fun Router.appRoutes() {
    get("api/v1/site/invite-text") { ok(SiteInviteTextDto(state.seed.inviteText)) }
    get("download/latest.json") {
        val app = state.seed.app
        okUpdate(UpdateManifest(app.versionCode, app.versionName, "novel-${app.versionCode}.apk", app.minSupportedVersionCode, app.changelogLines))
    }
    // Asked with a token, the policy call also reports the caller's installed version.
    get("api/v1/app/update-policy") {
        viewer?.reportedVersionCode = q("versionCode")?.toIntOrNull()
        okUpdate(UpdatePolicy(state.seed.app.policyMinSupportedVersionCode))
    }
    get("download/{file}") {
        val app = state.seed.app
        if (p("file") != "novel-${app.versionCode}.apk") throw notFound("安装包")
        Answer(200, apkOf(app), "application/vnd.android.package-archive")
    }
    get("uploads/{name}") {
        val upload = state.uploads[p("name")] ?: throw notFound("图片")
        Answer(200, upload.bytes, upload.type)
    }
}
