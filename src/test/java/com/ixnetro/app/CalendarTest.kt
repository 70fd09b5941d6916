package com.ixnetro.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    @Test
    fun aDayGetsASpecialTimeAnOffDayAndANote() {
        Ui.seed {
            jobs.add(Ui.factory)
            patterns.add(Pattern("p1", "j1", (1..7).toList(), 480, 960))
        }
        var a = Ui.start()
        val day = LocalDate.now().withDayOfMonth(10)
        val key = day.toString()
        Ui.click(a, "10")
        assertTrue(Ui.has(a, "مصنع  08:00 - 16:00"))

        Ui.type(a, "من", "09:00")
        Ui.type(a, "لحد", "17:00")
        Ui.clickAfter(a, "لحد", 0)
        assertEquals(listOf(Shift("j1", 540, 1020, null)), Store(a).load().overrides[key])
        assertTrue(Ui.has(a, "مصنع  09:00 - 17:00"))

        Ui.click(a, "إجازة")
        assertTrue(key in Store(a).load().off)
        assertFalse(Ui.has(a, "مصنع  09:00"))
        Ui.click(a, "مش إجازة")
        assertFalse(key in Store(a).load().off)

        Ui.typeLast(a, "اجتماع الصبح")
        Ui.clickAfter(a, "لحد", 3)
        assertEquals("اجتماع الصبح", Store(a).load().notes[key])

        a = Ui.start() // all of it is there after a restart
        Ui.click(a, "10")
        assertTrue(Ui.has(a, "اجتماع الصبح"))
        Ui.clickAfter(a, "لحد", 2)
        val d = Store(a).load()
        assertTrue(d.overrides.isEmpty() && d.notes.isEmpty() && d.off.isEmpty())
        assertTrue(Ui.has(a, "مصنع  08:00 - 16:00"))
    }

    @Test
    fun theMonthChangesByArrowsAndPicker() {
        val a = Ui.start()
        val now = YearMonth.now()
        Ui.click(a, "›")
        assertTrue(Ui.has(a, monthTitle(now.plusMonths(1))))
        Ui.click(a, "النهارده")
        assertTrue(Ui.has(a, monthTitle(now)))
        Ui.click(a, "📅")
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2027, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Ui.idle()
        assertTrue(Ui.has(a, monthTitle(YearMonth.of(2027, 3))))
    }
}
