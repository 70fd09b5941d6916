/*
 * Bundles a month with mutable event, holiday, count and note collections and a selected-date
 * holder for refreshCalendarMonth.
 */
package com.ixnetro.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth

internal class CalendarRefreshAction(
    private val month: YearMonth,
    private val events: MutableList<GoogleCalendarEvent>,
    private val holidays: MutableList<GoogleCalendarEvent>,
    private val counts: MutableMap<LocalDate, Int>,
    private val notes: MutableMap<LocalDate, List<GoogleCalendarEvent>>,
    private val selected: MutableState<LocalDate?>
) : () -> Unit {
    /**
     * The month is fixed at construction, so refreshing another month needs a new instance.
     */
    override fun invoke(): Unit = refreshCalendarMonth(
        month,
        events,
        holidays,
        counts,
        notes,
        selected
    )
}
