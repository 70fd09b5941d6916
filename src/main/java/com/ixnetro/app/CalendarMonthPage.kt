/*
 * Composable wrapper that renders a month through renderCalendarMonth. It passes the month's event
 * data, previous, next and today callbacks, an Int pick callback, a close callback, grid
 * dimensions and the selected index.
 */
package com.ixnetro.app

import androidx.compose.runtime.Composable
import java.time.LocalDate
import java.time.YearMonth

/**
 * rows, columns and selectedIndex are consecutive Int values passed by position, so their order
 * must match renderCalendarMonth's parameters or the grid silently changes shape.
 */
internal class CalendarMonthPage(
    private val month: YearMonth,
    private val events: List<GoogleCalendarEvent>,
    private val holidays: List<GoogleCalendarEvent>,
    private val counts: Map<LocalDate, Int>,
    private val notes: Map<LocalDate, List<GoogleCalendarEvent>>,
    private val marks: Map<LocalDate, Int>,
    private val label: String,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit,
    private val onToday: () -> Unit,
    private val onPick: (Int) -> Unit,
    private val onClose: () -> Unit,
    private val rows: Int,
    private val columns: Int,
    private val selectedIndex: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = renderCalendarMonth(
        month,
        events,
        holidays,
        counts,
        notes,
        marks,
        label,
        onPrevious,
        onNext,
        onToday,
        onPick,
        onClose,
        rows,
        columns,
        selectedIndex
    )
}
