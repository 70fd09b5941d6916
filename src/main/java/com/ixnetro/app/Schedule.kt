/*
 * The pattern rules the calendar, the alarms and DataAudit share. A pattern recurs on its native
 * weekdays (1 = Monday … 7 = Sunday); with every > 1 only every n-th week counts, weeks (from
 * Sunday) reckoned from the anchor date's week. A day's override list replaces the patterns' shifts,
 * and a day off shows none.
 */
package com.ixnetro.app

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

private fun weekStart(d: LocalDate) = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))

fun patternActiveOn(p: Pattern, d: LocalDate): Boolean {
    if (d.dayOfWeek.value !in p.days) return false
    if (p.every <= 1) return true
    val anchor = runCatching { LocalDate.parse(p.anchor) }.getOrNull() ?: return true
    val weeks = ChronoUnit.WEEKS.between(weekStart(anchor), weekStart(d))
    return Math.floorMod(weeks, p.every.toLong()) == 0L
}

// Minutes from start to end; an end at or before the start runs past midnight (equal = 24 h).
fun durMin(start: Int, end: Int): Int = if (end > start) end - start else end + 1440 - start

fun shiftsFor(
    d: LocalDate,
    jobs: List<Job>,
    patterns: List<Pattern>,
    overrides: Map<String, List<Shift>>,
    off: Map<String, Boolean>,
): List<Shift> {
    val key = d.toString()
    if (off[key] == true) return emptyList()
    overrides[key]?.let { return it }
    val dow = d.dayOfWeek.value
    return patterns.filter { patternActiveOn(it, d) }.map { p ->
        val t = p.per[dow]
        Shift(p.job, t?.first ?: p.start, t?.second ?: p.end)
    }
}
