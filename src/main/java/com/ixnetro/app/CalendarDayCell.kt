/*
 * Composable wrapper that renders one day through renderCalendarDay. It captures the date, events,
 * holidays, per-date counts, notes and marks, a label, click handlers and cell size.
 */
package com.ixnetro.app

import androidx.compose.runtime.Composable
import java.time.LocalDate

/**
 * Takes read-only List and Map views, whereas CalendarRefreshAction takes mutable ones.
 */
internal class CalendarDayCell(
    private val date: LocalDate,
    private val events: List<GoogleCalendarEvent>,
    private val holidays: List<GoogleCalendarEvent>,
    private val counts: Map<LocalDate, Int>,
    private val notes: Map<LocalDate, List<GoogleCalendarEvent>>,
    private val marks: Map<LocalDate, Int>,
    private val label: String,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val onSelect: (Int) -> Unit,
    private val width: Int,
    private val height: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = renderCalendarDay(
        date,
        events,
        holidays,
        counts,
        notes,
        marks,
        label,
        onClick,
        onLongClick,
        onSelect,
        width,
        height
    )
}
