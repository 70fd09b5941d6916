/*
 * Small types that the screens pass around: a calendar entry of one day, a shift as the month
 * cache keeps it, the time format, a picked export folder and the Drive setup stage.
 */
package com.ixnetro.app

import java.time.LocalDate

// One entry drawn in a calendar day: a shift (with its job colour and minutes) or a note.
data class GoogleCalendarEvent(val date: LocalDate, val title: String, val color: Long, val start: Int = -1, val end: Int = -1)

// A shift as the month cache holds it, keyed by day of month.
data class ShiftType(val job: String, val name: String, val color: Long, val start: Int, val end: Int)

enum class ShiftFormat { H24, H12;
    fun text(m: Int): String = if (this == H24) WebShape.hhmm(m) else
        "%d:%02d %s".format(((m / 60) % 12).let { if (it == 0) 12 else it }, m % 60, if ((m / 60) % 24 < 12) "ص" else "م")
}

// A folder the user picked for exported files.
data class Folder(val uri: String, val name: String)

enum class DriveSetupStage { SIGNED_OUT, SIGNING_IN, AUTHORIZING, READY, FAILED }
