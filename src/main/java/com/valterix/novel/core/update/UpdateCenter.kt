/*
 * Decides whether a newer build is offered and drives the update prompt state that callers observe
 * through state. check() applies the throttle, fetches the manifest and the policy floor on the IO
 * dispatcher, raises the manifest minimum with applyPolicy, reads the stored notice, and lets the
 * I/O-free evaluate() choose the next state and whether to rewrite the notice. reportVersion()
 * reuses the policy request, which carries the token, and shares the inFlight flag with check() so
 * neither starts while a check runs. Network, parse and preference errors are caught and become
 * null or are ignored.
 */
package com.valterix.novel.core.update

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 「检查更新」总管：拉取 [UpdateManifest] 与 [UpdatePolicy]、比较版本、推进更新提示的状态机，
 * 并在已登录时带 token 请求更新策略，以此向管辖端上报本机版本。
 */
class UpdateCenter(
    /** 管辖端基址，用来拼 `download/latest.json` 与 `api/v1/app/update-policy`。 */
    private val baseUrl: String,
    private val store: UpdatePreferenceStore,
    /** 已安装版本号——启动时的初始值；之后由 [markInstalled] 推进。 */
    private val currentVersionCode: Int = 26,
    private val currentVersionName: String = "1.2.3",
    private val json: Json = Json {
        ignoreUnknownKeys = true // 容忍后端多下发字段——管辖端增删字段不会把更新检查搞挂。
        /**
         * Lenient parsing also accepts JSON that is not strictly valid, such as unquoted strings.
         */
        isLenient = true
        /**
         * A null or unknown value for a non-nullable field that has a default falls back to that
         * default instead of failing the decode.
         */
        coerceInputValues = true
    },
    /** 拉清单与策略用的客户端；默认是短超时的直连客户端，测试可注入自己的。 */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(3L, TimeUnit.SECONDS)
        .readTimeout(3L, TimeUnit.SECONDS)
        .callTimeout(5L, TimeUnit.SECONDS)
        .build(),
    /** 取登录后的 session token；为空（未登录）时不上报，也不带 Authorization 头。 */
    private val tokenProvider: () -> String? = { null },
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // Starts as Idle and is written only inside this class; observers read the read-only state
    // view.
    private val _state = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val state: StateFlow<UpdateUiState> = _state.asStateFlow()

    // 已安装版本号是可变的：起点是构造参数，之后由 markInstalled() 推进；
    // 版本比较与菜单文案都读这里的当前值。
    private var installedVersionCode = currentVersionCode
    // These copies move forward while the constructor values stay as the starting point.
    private var installedVersionName = currentVersionName

    /** 当前显示版本号（设置页用，随灌入动态推进）：`versionName (versionCode)`。 */
    val currentVersionLabel: String get() = "$installedVersionName ($installedVersionCode)"

    /**
     * 灌入本机真实安装版本：推进已安装版本号（versionName 非空才覆盖），
     * 把状态置回 [UpdateUiState.UpToDate]，并让下一次自动检查的节流窗口从此刻起算。
     */
    fun markInstalled(versionCode: Int, versionName: String) {
        installedVersionCode = versionCode
        if (versionName.isNotBlank()) installedVersionName = versionName
        _state.value = UpdateUiState.UpToDate
        // With a 30-minute interval, a silent check made right after this call is skipped until 30
        // minutes have passed.
        lastAutoCheckAtMs = now() // 重置静默检查的节流窗口。
    }

    /**
     * 拉取更新清单 + 更新策略，计算状态并推进自动提示记录。
     *
     * @param manual true = 用户手动点「立即检查更新」：不受静默间隔限制、总是反馈结果；
     *               false = 启动/回前台静默检查：距上次检查不足 [AUTO_CHECK_INTERVAL_MS]
     *               时跳过、且取不到清单时保持沉默。
     */
    suspend fun check(manual: Boolean = false) {
        val nowMs = now()
        // Example: last check at 1,000,000 and now 2,000,000 gives 1,000,000, which is below
        // 1,800,000, so a silent round returns here. The field starts at 0, so the first silent
        // check runs.
        if (!manual && nowMs - lastAutoCheckAtMs < AUTO_CHECK_INTERVAL_MS) return // 静默检查节流。
        // The throttle test comes first. During a run a silent check is dropped, and so is a manual
        // one while another shows Checking; a manual one beside a silent run goes ahead and gives
        // feedback.
        if (inFlight && (!manual || _state.value == UpdateUiState.Checking)) return
        // Stamped before the fetch, so a failed round also restarts the window, and so does a
        // manual round.
        lastAutoCheckAtMs = nowMs
        inFlight = true
        try {
            // Only manual rounds show Checking, so a silent round leaves the visible state alone
            // until it has a result.
            if (manual) _state.value = UpdateUiState.Checking
            val manifest = fetchManifest()
            // Runs even when the manifest is null, so with a token it still stamps lastReportAtMs.
            val policyMin = fetchPolicyMinSupported()
            val effective = manifest?.let { applyPolicy(it, policyMin) }
            val notice = runCatching { store.readNotice() }.getOrNull() // prefs 废了就退化成"每次都提醒"，也别外抛。
            val decision = evaluate(effective, manual, notice, nowMs)
            // A failed write is ignored; the next round finds the notice missing or stale and
            // shows the banner again.
            decision.noticeToWrite?.let { runCatching { store.writeNotice(it.versionCode, it.atMs) } }
            // 静默轮次判出 Idle 而当前已是 UpToDate 时保持现状；否则有结果就亮出来。
            val keep = shouldKeepUpToDate(manual, decision.state, _state.value)
            // A null decision (a silent round with no manifest) leaves the state unchanged.
            if (!keep && decision.state != null) _state.value = decision.state
        } finally {
            // Cleared in finally so that an exception or cancellation does not block every later
            // check and report.
            inFlight = false
        }
    }

    /**
     * 向管辖端上报本机版本：已登录时请求一次更新策略（请求带 token 与 versionCode 即为上报）。
     * 未登录、正在检查或距上次上报不足 [VERSION_REPORT_INTERVAL_MS]（[force] 除外）时跳过。
     */
    suspend fun reportVersion(force: Boolean = false) {
        if (tokenProvider().isNullOrBlank()) return
        // A running check already sends the policy request that serves as the report.
        if (inFlight) return
        val nowMs = now()
        // A value of 0 means nothing was sent yet, so the first report passes whatever the clock
        // reads.
        if (!force && lastReportAtMs > 0L && nowMs - lastReportAtMs < VERSION_REPORT_INTERVAL_MS) return
        // Only the side effect matters here; the returned floor is discarded.
        fetchPolicyMinSupported() // 带 token 时会顺带更新 lastReportAtMs。
        Log.i(TAG, "已上报本机版本 versionCode=$installedVersionCode")
    }

    /** 静默轮次判出 Idle、而当前已是 UpToDate 时，保持当前状态不动。 */
    internal fun shouldKeepUpToDate(
        manual: Boolean,
        decided: UpdateUiState?,
        current: UpdateUiState,
    ): Boolean =
        !manual && decided == UpdateUiState.Idle && current == UpdateUiState.UpToDate

    /** 把清单 + 关闭记录折叠成本轮的状态 + 是否要落记录；不含 I/O，便于单测锁死这条规则。 */
    internal fun evaluate(
        manifest: UpdateManifest?,
        manual: Boolean,
        notice: UpdateNotice?,
        nowMs: Long,
    ): UpdateDecision {
        // 取不到清单（网络/管辖端挂了）：手动反馈失败，静默吞掉别打扰。
        if (manifest == null) {
            // Only a manual round surfaces the failure text.
            return UpdateDecision(state = if (manual) UpdateUiState.Failed("检查失败，请稍后重试") else null)
        }
        // Example: with 26 installed, a manifest for 26 or lower, or for 27 with a blank
        // downloadUrl, both yield UpToDate.
        if (manifest.versionCode <= installedVersionCode || manifest.downloadUrl.isBlank()) {
            return UpdateDecision(state = UpdateUiState.UpToDate)
        }
        // 发现新版本：手动检查或强制更新 → 必提示；同版本的记录仍在提示间隔内 → 不重亮横幅；
        // 记录不存在、换了版本或已到期 → 重亮横幅并刷新记录。
        val forced = manifest.minSupportedVersionCode > installedVersionCode
        // Example: notice for the same version written 2 hours ago gives 7,200,000, inside 0 until
        // 86,400,000, so it is not due; 25 hours ago, or a future timestamp giving a negative
        // difference, is due. Manual or forced rounds show the banner anyway, but the notice is
        // rewritten only when due.
        val due = notice == null || notice.versionCode != manifest.versionCode ||
            nowMs - notice.atMs !in 0L until NOTICE_INTERVAL_MS
        return UpdateDecision(
            state = UpdateUiState.Available(manifest, forced = forced, bannerVisible = manual || forced || due),
            noticeToWrite = if (due) UpdateNotice(manifest.versionCode, nowMs) else null,
        )
    }

    /** 关闭横幅：记一条当前版本的关闭记录，并收起横幅。 */
    suspend fun dismissBanner() {
        // Any state other than Available makes this a no-op.
        val available = _state.value as? UpdateUiState.Available ?: return
        // The fresh notice makes evaluate() treat this version as not due for a day, so silent
        // rounds keep the banner hidden.
        runCatching { store.writeNotice(available.manifest.versionCode, now()) } // 记录写不进去就退化成"下次照常提醒"，别崩。
        // copy keeps manifest and forced, so forced-update information survives dismissal.
        _state.value = available.copy(bannerVisible = false)
    }

    /**
     * 拉取版本清单（GET `${baseUrl}download/latest.json`，**不带任何参数**）。任何失败（网络/解析/非 2xx）
     * 都返回 null——更新检查不能阻塞启动或炸过程序。清单里的 `downloadUrl` 可能是相对路径，
     * 以清单 URL 为基解析成绝对地址，下载器只吃绝对 URL。
     */
    private suspend fun fetchManifest(): UpdateManifest? = withContext(Dispatchers.IO) {
        val target = resolveUrl(baseUrl, MANIFEST_PATH)
        // After a successful fetch, a relative downloadUrl is resolved against the manifest URL,
        // so a value like app.apk lands in the same directory as latest.json.
        runCatching {
            // If baseUrl is not a valid URL, target stays relative, url() throws, and runCatching
            // turns that into null.
            val req = Request.Builder().url(target)
                .header("Accept", "application/json")
                .header("Cache-Control", "no-cache") // 防 CDN 吐旧版本。
                .build()
            // use closes the response on every path, including the early null returns.
            httpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) {
                    Log.w(TAG, "清单请求失败 HTTP ${resp.code}：$target")
                    return@runCatching null
                }
                val body = resp.body?.string()
                if (body.isNullOrBlank()) {
                    Log.w(TAG, "清单响应为空：$target")
                    return@runCatching null
                }
                // Malformed JSON or missing required fields throw here and end up as null through
                // runCatching.
                json.decodeFromString<UpdateManifest>(body).also {
                    Log.i(TAG, "清单解析成功 versionCode=${it.versionCode} versionName=${it.versionName}")
                }
            }
        }.onFailure { e ->
            Log.w(TAG, "检查更新失败：$target", e)
        }.getOrNull()?.let { manifest ->
            manifest.copy(downloadUrl = resolveUrl(target, manifest.downloadUrl))
        }
    }

    /** 拉取更新策略（GET `${baseUrl}api/v1/app/update-policy?versionCode=<installed>`）；**失败返 null**——
     * 拉不到策略就不叠加下限，照常用清单；绝不把更新检查卡死。
     * 有 token 时带上 Authorization 头，并记下 [lastReportAtMs]，供 [reportVersion] 节流。 */
    private suspend fun fetchPolicyMinSupported(): Int? = withContext(Dispatchers.IO) {
        // Reads installedVersionCode at call time, so after markInstalled the request reports the
        // new code.
        val target = resolveUrl(baseUrl, POLICY_PATH) + "?versionCode=$installedVersionCode"
        runCatching {
            Request.Builder().url(target)
                .header("Accept", "application/json")
                .header("Cache-Control", "no-cache") // 防 CDN 吐旧版本。
                .apply {
                    // A blank token adds no header and leaves lastReportAtMs unchanged.
                    tokenProvider()?.takeIf { it.isNotBlank() }?.let {
                        header("Authorization", "Bearer $it")
                        // Stamped while building the request, before any response, so a request
                        // that later fails still counts as a report.
                        lastReportAtMs = now() // 真带了 token 才算上过报，供 reportVersion 的 1 小时闸。
                    }
                }
                .build()
                .let { req ->
                    httpClient.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) {
                            Log.w(TAG, "更新策略请求失败 HTTP ${resp.code}：$target")
                            return@runCatching null
                        }
                        val body = resp.body?.string()
                        if (body.isNullOrBlank()) return@runCatching null
                        // Only minSupportedVersionCode is taken from the policy body.
                        json.decodeFromString<UpdatePolicy>(body).minSupportedVersionCode
                    }
                }
        }.onFailure { e ->
            Log.w(TAG, "拉取更新策略失败，本次只用清单里的下限", e)
        }.getOrNull()
    }

    /**
     * 把更新策略叠加到清单：策略给的下限**更严**（数值更大）时以它为准——管辖端
     * 收紧更新策略就能强制更新，不用每次都发版带新 minSupportedVersionCode。
     * 策略为 null 或不更严时，清单原样返还。
     */
    internal fun applyPolicy(manifest: UpdateManifest, policyMin: Int?): UpdateManifest =
        if (policyMin != null && policyMin > manifest.minSupportedVersionCode)
            // Example: manifest minimum 20 and policy 25 give 25; policy 18 keeps 20.
            manifest.copy(minSupportedVersionCode = policyMin)
        else manifest

    /** 以 [base] 为基把 [raw] 解析成绝对 URL；raw 已是绝对则原样返回，解析失败则原样返回交由调用方判空。 */
    private fun resolveUrl(base: String, raw: String): String {
        // Trimmed first so surrounding whitespace does not defeat the scheme check.
        val trimmed = raw.trim()
        // An empty result makes downloadUrl blank, which evaluate() treats as up to date.
        if (trimmed.isEmpty()) return ""
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed
        // Relative resolution replaces the base's last path segment, so baseUrl needs a trailing
        // slash for that segment to be kept; a raw value starting with a slash replaces the whole
        // path.
        return base.toHttpUrlOrNull()?.resolve(trimmed)?.toString() ?: trimmed
    }

    /** 上次开始检查的时刻（仅内存）——静默检查节流用。 */
    private var lastAutoCheckAtMs = 0L
    // In memory only; set by check() for its whole run and read by both check() and
    // reportVersion().
    private var inFlight = false
    /**
     * 上次**确实送出了 token** 的时刻（仅内存）——供 [reportVersion] 的「1 小时内不重发」门闸。
     */
    private var lastReportAtMs = 0L

    // The two path constants are public; the intervals and tag stay private to this class.
    companion object {
        private const val TAG = "UpdateCenter"

        /** 新版本提示的去重间隔：关闭后一天内同版本不再自动弹（手动检查不受限）。 */
        private const val NOTICE_INTERVAL_MS = 24L * 60 * 60 * 1000

        /** 版本上报防抖：上次上报后此间隔内不重发。 */
        private const val VERSION_REPORT_INTERVAL_MS = 60L * 60 * 1000

        /** 静默检查节流：距上次检查不足半小时的自动检查直接跳过（手动检查不受限）。 */
        private const val AUTO_CHECK_INTERVAL_MS = 30L * 60 * 1000

        /** 版本清单路径（相对 baseUrl）。 */
        const val MANIFEST_PATH = "download/latest.json"

        /** 更新策略接口路径（相对 baseUrl）。 */
        const val POLICY_PATH = "api/v1/app/update-policy"
    }
}
