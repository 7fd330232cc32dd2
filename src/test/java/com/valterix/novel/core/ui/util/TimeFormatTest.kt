/*
 * Checks the time formatters with a fixed now passed in, so relative labels do not depend on the
 * clock. It covers minute and second formatting of ISO strings, relative labels within one
 * Shanghai day, and calendar-day update labels.
 */
package com.valterix.novel.core.ui.util

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatTest {
    // 14:00 in Asia/Shanghai.
    private val now = Instant.parse("2026-03-05T06:00:00Z")

    @Test
    fun isoMinuteDropsYearUnlessAsked() {
        // A Z timestamp prints its own clock time, 14:07, with no Shanghai shift. Input that is
        // not a full timestamp comes back as given.
        assertEquals("03-05 14:07", formatIsoMinute("2026-03-05T14:07:33Z"))
        assertEquals("2026-03-05 14:07", formatIsoMinute("2026-03-05T14:07:33Z", withYear = true))
        assertEquals("", formatIsoMinute(null))
        assertEquals("03-05", formatIsoMinute("03-05"))
        assertEquals("2026-03-05 14:07:33", formatIsoSecond("2026-03-05T14:07:33.120Z"))
    }

    @Test
    fun relativeDayCountsWithinTheShanghaiDay() {
        assertEquals("刚刚", formatRelativeDay("2026-03-05T05:59:40Z", now))
        // A time an hour after now also gives 刚刚, so a future time is never shown as a negative
        // gap.
        assertEquals("刚刚", formatRelativeDay("2026-03-05T07:00:00Z", now))
        assertEquals("45分钟前", formatRelativeDay("2026-03-05T05:15:00Z", now))
        // No offset: read as Shanghai time.
        assertEquals("1小时前", formatRelativeDay("2026-03-05T13:00:00", now))
        // 01:30 on the same Shanghai day, though the UTC date is the day before.
        assertEquals("12小时前", formatRelativeDay("2026-03-04T17:30:00Z", now))
        // 15:30 UTC the day before is 23:30 on the previous Shanghai day, so only month and day
        // are shown.
        assertEquals("03-04", formatRelativeDay("2026-03-04T15:30:00Z", now))
        // A slash-separated time is not read as ISO, yet it is still cut down to month, day and
        // minute.
        assertEquals("03/05 10:00", formatRelativeDay("2026/03/05 10:00:00", now))
        assertEquals("", formatRelativeDay(" ", now))
    }

    @Test
    fun updateDayCountsCalendarDays() {
        assertEquals("今天更新", formatUpdateDay("2026-03-05", now))
        // A day after now still counts as today.
        assertEquals("今天更新", formatUpdateDay("2026-03-09T00:00:00Z", now))
        // 15:59 UTC is 23:59 on the previous Shanghai day, so it reads as yesterday even though
        // less than a day has passed.
        assertEquals("昨天更新", formatUpdateDay("2026-03-04T15:59:00Z", now))
        // Thirteen calendar days back gives a day count. An older date shows the full date
        // followed by 更新.
        assertEquals("13天前更新", formatUpdateDay("2026-02-20T00:00:00+08:00", now))
        assertEquals("2025-12-01 更新", formatUpdateDay("2025-12-01T00:00:00+08:00", now))
        assertEquals("", formatUpdateDay("not a date", now))
    }
}
