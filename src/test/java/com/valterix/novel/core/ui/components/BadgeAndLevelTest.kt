/*
 * Checks pure helpers of the components package on fixed inputs: how a badge code maps to a tone,
 * how a level badge string parses to a number, how a word count is formatted, and how a moderation
 * reason and a batch label are resolved.
 */
package com.valterix.novel.core.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BadgeAndLevelTest {
    @Test
    fun badgeToneFollowsCodeExactThenPrefix() {
        // Lowercase level_lv3 and uppercase SHENNONG_LV1 both match, so case does not decide the
        // tone for these codes.
        assertEquals(BadgeTone.LEGEND, badgeToneOfCode("station_master"))
        assertEquals(BadgeTone.ELDER, badgeToneOfCode("MODERATOR"))
        assertEquals(BadgeTone.ACTIVE, badgeToneOfCode("level_lv3"))
        assertEquals(BadgeTone.FRIEND, badgeToneOfCode("SHENNONG_LV1"))
        assertEquals(BadgeTone.MUSE, badgeToneOfCode("ZAN_LV2"))
        assertEquals(BadgeTone.ESSENCE, badgeToneOfCode("SHANG_LV5"))
        // MODERATOR_X gets REVIEW rather than ELDER, so MODERATOR matches only as a whole code and
        // not as a prefix.
        assertEquals(BadgeTone.REVIEW, badgeToneOfCode("MODERATOR_X"))
    }

    @Test
    fun levelBadgeParsesLvPrefixOnly() {
        assertEquals(4, parseLevelBadge(" Lv.4 "))
        assertEquals(4, parseLevelBadge("lv.4"))
        assertEquals(7, parseLevelBadge("7"))
        // Only the Lv. and lv. spellings are taken as prefixes, so LV.4 gives null. A value with
        // extra characters, such as Lv38x, also gives null.
        assertNull(parseLevelBadge("LV.4"))
        assertNull(parseLevelBadge("Lv38x"))
        assertNull(parseLevelBadge(null))
    }

    @Test
    fun wordCountAndModerationReasonRules() {
        assertEquals("字数未知", formatWordCount(null, null))
        assertEquals("字数未知", formatWordCount(0L, null))
        assertEquals("8000字", formatWordCount(8_000L, null))
        // 1,234,567 is shown in units of ten thousand with one decimal, 123.5. A round 20,000
        // gives a whole 2, and an estimated source adds a leading 约.
        assertEquals("123.5万字", formatWordCount(1_234_567L, null))
        assertEquals("2万字", formatWordCount(20_000L, null))
        assertEquals("约2万字", formatWordCount(20_000L, "estimated"))

        assertNull(resolveModerationReason(null, "x"))
        assertEquals(ModerationReason.AD.label, resolveModerationReason(ModerationReason.AD, "ignored"))
        assertEquals("写得好", resolveModerationReason(ModerationReason.OTHER, "  写得好 "))
        assertNull(resolveModerationReason(ModerationReason.OTHER, "   "))
        // OTHER takes the trimmed free text, but blank text or text one character over
        // MODERATION_REASON_MAX gives null.
        assertNull(resolveModerationReason(ModerationReason.OTHER, "长".repeat(MODERATION_REASON_MAX + 1)))
        assertEquals("批量删除楼层", ModerationActionKind.REPLY_DELETE.batchLabel())
    }
}
