/*
 * Drives the pattern dialog: the checks on days and weekly hours, then saving, editing and
 * deleting, with each result read back from Store.
 */
package com.ixnetro.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PatternsTest {
    @Test
    fun addEditAndDeleteAPatternWithItsChecks() {
        Ui.seed {
            jobs.add(Ui.factory)
            jobs.add(Job("j2", "مخزن", 0xFFC8702A, 50.0, "hour", 8.0))
        }
        var a = Ui.start()
        Ui.click(a, "+ نمط")
        // the action row: select all days, clear them, save, (delete,) cancel
        Ui.press(a, 2)
        assertTrue(Ui.has(a, "اختار يوم واحد على الأقل"))
        Ui.click(a, "مخزن")
        Ui.click(a, "حد")
        Ui.click(a, "تلات")
        Ui.type(a, "من", "22:00")
        Ui.type(a, "لحد", "06:30")
        Ui.click(a, "كل 2 أسابيع")
        Ui.type(a, "ساعات الأسبوع", "كتير")
        Ui.press(a, 2)
        assertTrue(Ui.has(a, "ساعات الأسبوع لازم تكون رقم أكبر من صفر"))
        Ui.type(a, "ساعات الأسبوع", "16")
        Ui.press(a, 2)
        val p = Store(a).load().patterns.single()
        // 22:00 is 1320 minutes and 06:30 is 390. The days come back sorted as 2 and 7 although
        // Sunday was picked first, and the anchor is the day the pattern was saved.
        assertEquals(listOf("j2", listOf(2, 7), 1320, 390, 2, LocalDate.now().toString(), 16.0),
            listOf(p.job, p.days, p.start, p.end, p.every, p.anchor, p.hours))

        a = Ui.start()
        Ui.click(a, "مخزن: تلات، حد 22:00-06:30")
        assertTrue(Ui.has(a, "تعديل النمط"))
        Ui.click(a, "خميس")
        Ui.press(a, 2)
        assertEquals(listOf(2, 4, 7), Store(a).load().patterns.single().days)
        // Editing the days keeps the anchor that was set when the pattern was made.
        assertEquals(p.anchor, Store(a).load().patterns.single().anchor)

        Ui.click(a, "مخزن: تلات، خميس، حد 22:00-06:30")
        // In the edit dialog the extra delete button sits at index 3, ahead of cancel.
        Ui.press(a, 3)
        assertTrue(Store(a).load().patterns.isEmpty())
    }
}
