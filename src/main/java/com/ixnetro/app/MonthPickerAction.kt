/*
 * Action that calls openMonthPicker with a Context, the current month, mutable event, holiday,
 * count, note and mark collections, a text value, and the selected, dialogOpen and pickedDate
 * holders.
 */
package com.ixnetro.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth

internal class MonthPickerAction(
    private val context: Context,
    private val month: YearMonth,
    private val events: MutableList<GoogleCalendarEvent>,
    private val holidays: MutableList<GoogleCalendarEvent>,
    private val counts: MutableMap<LocalDate, Int>,
    private val notes: MutableMap<LocalDate, List<GoogleCalendarEvent>>,
    private val marks: MutableMap<LocalDate, Int>,
    private val text: String,
    private val selected: MutableState<LocalDate?>,
    private val dialogOpen: MutableState<Boolean>,
    private val pickedDate: MutableState<LocalDate?>
) : () -> Unit {
    /**
     * selected and pickedDate share the type MutableState<LocalDate?>, so swapping them here would
     * compile but mix the two dates.
     */
    override fun invoke(): Unit = openMonthPicker(
        context,
        month,
        events,
        holidays,
        counts,
        notes,
        marks,
        text,
        selected,
        dialogOpen,
        pickedDate
    )
}
