/*
 * Describes a recurring work schedule for one job: the weekdays it repeats on, a default start and
 * end, optional per-day times, a cycle in weeks counted from an anchor week, and optional weekly
 * paid hours.
 */
package com.ixnetro.app

data class Pattern(
    val id: String,
    val job: String,
    val days: List<Int>,          // days this pattern recurs on
    val start: Int, val end: Int,
    // Per-day time override: if the pattern has a specific time for a day, it replaces
    // start/end for that day. Empty (default) = one uniform start/end every recur day.
    val per: Map<Int, Pair<Int, Int>> = emptyMap(),
    // Cycle length in weeks: 1 (default) = weekly, 2 = every other week, … relative to [anchor].
    val every: Int = 1,
    // The start week of the pattern's cycle. Blank (default) = none set.
    val anchor: String = "",
    // Paid hours for one full week of this pattern. Null (default) = not set.
    val hours: Double? = null,
)
