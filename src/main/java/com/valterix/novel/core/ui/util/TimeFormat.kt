/*
 * Turns ISO-8601 timestamp text into display strings. formatIsoMinute and formatIsoSecond cut
 * fixed character ranges from the raw text and swap 'T' for a space, without parsing it.
 * formatRelativeDay and formatUpdateDay parse the text through parseInstantOrNull and compare
 * calendar days in Asia/Shanghai against an injectable now. Blank or null input yields "" in every
 * public function.
 */
package com.valterix.novel.core.ui.util

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** 相对时间计算所用时区（一律按中国时区）。 */
private val BUSINESS_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

/** 格式化 ISO 时间为 `MM-dd HH:mm`（withYear 时为 `yyyy-MM-dd HH:mm`） */
fun formatIsoMinute(raw: String?, withYear: Boolean = false): String {
    if (raw.isNullOrBlank()) return ""
    // Only characters are cut, so any offset or seconds past position 16 are dropped rather than
    // converted. Input shorter than 16 characters is kept whole.
    if (withYear) return raw.take(16).replace('T', ' ')
    // Index 5 skips the "yyyy-" prefix. Text shorter than 16 characters skips this and is returned
    // untouched.
    if (raw.length >= 16) return raw.substring(5, 16).replace('T', ' ')
    return raw
}

/** 精确到秒：`yyyy-MM-dd HH:mm:ss`。 */
fun formatIsoSecond(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    return if (raw.length >= 19) raw.take(19).replace('T', ' ') else raw
}

/**
 * 当天显示「刚刚」「N分钟前」「N小时前」，其余日期显示 `MM-dd`。
 */
fun formatRelativeDay(raw: String?, now: Instant = Instant.now()): String {
    if (raw.isNullOrBlank()) return ""
    // Text that cannot be parsed falls back to the plain minute format instead of "".
    val instant = parseInstantOrNull(raw) ?: return formatIsoMinute(raw)
    val zone = BUSINESS_ZONE
    val then = instant.atZone(zone)
    val today = now.atZone(zone).toLocalDate()
    val day = then.toLocalDate()
    return when {
        day == today -> {
            val duration = Duration.between(instant, now)
            // A timestamp later than now on the same day also shows "刚刚". For 90 minutes ago,
            // toMinutes is 90, so toHours gives "1小时前".
            if (duration.isNegative || duration.toMinutes() < 1) "刚刚"
            else if (duration.toMinutes() < 60) "${duration.toMinutes()}分钟前"
            else "${duration.toHours()}小时前"
        }
        else -> String.format("%02d-%02d", then.monthValue, then.dayOfMonth)
    }
}

/**
 * 更新相对天数：今天更新 / 昨天更新 / N天前更新 / 日期。
 */
fun formatUpdateDay(raw: String?, now: Instant = Instant.now()): String {
    if (raw.isNullOrBlank()) return ""
    // Unlike formatRelativeDay, unparseable text yields "".
    val instant = parseInstantOrNull(raw) ?: return ""
    val zone = BUSINESS_ZONE
    val day = instant.atZone(zone).toLocalDate()
    val today = now.atZone(zone).toLocalDate()
    // This counts local calendar days, not 24-hour spans, so 23:50 yesterday against 00:10 today
    // gives 1.
    val diffDays = ChronoUnit.DAYS.between(day, today)
    return when {
        diffDays < 0 -> "今天更新"
        diffDays == 0L -> "今天更新"
        diffDays == 1L -> "昨天更新"
        // This covers 2 to 29 days; 30 or more falls through to the full date.
        diffDays < 30 -> "${diffDays}天前更新"
        else -> "${day.year}-${day.monthValue.toString().padStart(2, '0')}-${day.dayOfMonth.toString().padStart(2, '0')} 更新"
    }
}

/**
 * Each format is tried in turn, with explicit offsets first. Zone-less date-times are read as
 * Shanghai time, and bare dates as Shanghai midnight. The function returns null if all four parses
 * fail.
 */
private fun parseInstantOrNull(raw: String): Instant? {
    val text = raw.trim()
    return runCatching { OffsetDateTime.parse(text).toInstant() }
        .recoverCatching { Instant.parse(text) }
        .recoverCatching { LocalDateTime.parse(text).atZone(BUSINESS_ZONE).toInstant() }
        .recoverCatching { LocalDate.parse(text).atStartOfDay(BUSINESS_ZONE).toInstant() }
        .getOrNull()
}
