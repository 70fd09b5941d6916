/*
 * Checks the pure rules that turn patterns into the shifts of a date, and durMin, with no Android
 * runtime.
 */
package com.ixnetro.app

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class PatternRulesTest {
    private val job = listOf(Job("j", "مصنع", 0xFF2F6F5E, 0.0, "shift", 8.0))
    /**
     * Runs shiftsFor for one date with the single job here; overrides and days off default to
     * empty.
     */
    private fun on(p: Pattern, d: String, overrides: Map<String, List<Shift>> = emptyMap(), off: Map<String, Boolean> = emptyMap()) =
        shiftsFor(LocalDate.parse(d), job, listOf(p), overrides, off)

    @Test
    fun everyOtherWeekCountsFromTheAnchorWeekBothWays() {
        // 2026-12-06 is a Sunday; the anchor is the Wednesday of that week.
        val p = Pattern("p", "j", listOf(7), 480, 960, every = 2, anchor = "2026-12-09")
        // Weeks start on Sunday here. 12-06 falls in the anchor's week (offset 0), 12-13 is offset
        // 1, 12-20 offset 2, 11-22 offset -2 and 11-29 offset -1, and only the even offsets get
        // the shift.
        assertEquals(1, on(p, "2026-12-06").size)
        assertEquals(0, on(p, "2026-12-13").size)
        assertEquals(1, on(p, "2026-12-20").size)
        assertEquals(1, on(p, "2026-11-22").size)
        assertEquals(0, on(p, "2026-11-29").size)
        // without an anchor it runs every week
        assertEquals(1, on(p.copy(anchor = ""), "2026-12-13").size)
    }

    @Test
    fun perDayTimesReplaceTheDefaultOnlyOnTheirDay() {
        val p = Pattern("p", "j", listOf(1, 2), 480, 960, per = mapOf(2 to (600 to 1080)))
        assertEquals(Shift("j", 480, 960), on(p, "2026-12-07").single())
        assertEquals(Shift("j", 600, 1080), on(p, "2026-12-08").single())
        assertEquals(0, on(p, "2026-12-09").size)
    }

    @Test
    fun overridesAndDaysOffWinOverPatterns() {
        val p = Pattern("p", "j", (1..7).toList(), 480, 960)
        val o = mapOf("2026-12-07" to listOf(Shift("j", 60, 120, 50.0)))
        assertEquals(o["2026-12-07"], on(p, "2026-12-07", o))
        // A day-off entry set to true empties the date even when the date has its own override.
        assertEquals(0, on(p, "2026-12-07", o, mapOf("2026-12-07" to true)).size)
    }

    @Test
    fun overnightShiftsRunPastMidnight() {
        assertEquals(8 * 60, durMin(22 * 60, 6 * 60))
        // Equal start and end count as a full 24 hours, not as zero.
        assertEquals(24 * 60, durMin(480, 480))
        assertEquals(8 * 60, durMin(480, 960))
    }
}
