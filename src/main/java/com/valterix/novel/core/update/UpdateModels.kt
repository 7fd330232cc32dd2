/*
 * Holds the data that an update check and an install pass around. The manifest and the policy are
 * kotlinx-serializable, so they can be decoded from the responses named in their docs, and
 * defaults fill any missing fields. UpdateDecision pairs the state to show with an optional notice
 * to persist. The two sealed classes give the check and the install closed sets of states, so a
 * `when` over either can be exhaustive.
 */
package com.valterix.novel.core.update

import kotlinx.serialization.Serializable

/** 版本清单（`download/latest.json`）。`downloadUrl` 可以是相对清单地址的路径。 */
@Serializable
data class UpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String = "",
    /** 低于此版本号的安装必须更新。 */
    val minSupportedVersionCode: Int = 0,
    val changelogLines: List<String> = emptyList(),
)

/** 更新策略（`api/v1/app/update-policy`）：可把必须更新的下限抬高。 */
@Serializable
data class UpdatePolicy(
    val minSupportedVersionCode: Int? = null,
)

/** 上次为 [versionCode] 提示（或关闭横幅）的时刻。 */
data class UpdateNotice(
    val versionCode: Int,
    val atMs: Long,
)

/** 一轮检查的结论：要显示的状态（null = 保持现状）与要落盘的提示记录。 */
data class UpdateDecision(
    val state: UpdateUiState?,
    val noticeToWrite: UpdateNotice? = null,
)

/** 检查更新的状态。 */
sealed class UpdateUiState {
    data object Idle : UpdateUiState()
    data object Checking : UpdateUiState()
    data object UpToDate : UpdateUiState()
    /**
     * Only the message text is kept, so two failures with the same text compare equal as data
     * class values.
     */
    data class Failed(val message: String) : UpdateUiState()

    /** 有新版本；[forced] 时必须更新，[bannerVisible] 决定是否亮顶部横幅。 */
    data class Available(
        val manifest: UpdateManifest,
        val forced: Boolean,
        val bannerVisible: Boolean,
    ) : UpdateUiState()
}

/** 安装包下载与安装的状态。 */
sealed class InstallState {
    data object Idle : InstallState()

    /** [totalBytes] 不大于 0 表示总大小未知，此时 [fraction] 与 [percent] 为 0。 */
    data class Downloading(val totalBytes: Long, val percent: Int, val fraction: Float) : InstallState()
    data object Verifying : InstallState()

    /** 缺少「安装未知应用」授权。 */
    data object NeedsPermission : InstallState()

    /** 已调起系统安装器。 */
    data object Launched : InstallState()
    data class Failed(val message: String) : InstallState()
}
