/*
 * Drives the job screens end to end through Ui. A job is added, checked in Store after a restart,
 * renamed, deleted and brought back from the undo action. It is then deleted again and left to
 * expire, so that the deletion stays.
 */
package com.ixnetro.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @Test
    fun addEditDeleteAndUndoAJob() {
        var a = Ui.start()
        Ui.click(a, "+ وظيفة")
        Ui.press(a, 0)
        // Pressing save while the name is empty keeps the dialog open and shows this prompt.
        assertTrue(Ui.has(a, "اكتب اسم الوظيفة"))
        Ui.type(a, "اسم الوظيفة", "مستشفى")
        Ui.type(a, "المبلغ", "300")
        Ui.type(a, "ساعات الشفت", "8")
        Ui.click(a, "بالساعة")
        Ui.press(a, 0)
        var j = Store(a).load().jobs.single()
        assertEquals(listOf("مستشفى", 300.0, "hour", 8.0), listOf(j.name, j.pay, j.payMode, j.baseHours))

        a = Ui.start() // saved across a restart, and edited there
        Ui.click(a, "مستشفى")
        assertTrue(Ui.has(a, "تعديل الوظيفة"))
        Ui.type(a, "اسم الوظيفة", "عيادة")
        Ui.press(a, 0)
        j = Store(a).load().jobs.single()
        assertEquals("عيادة", j.name)

        Ui.click(a, "عيادة")
        Ui.press(a, 1)
        assertTrue(Store(a).load().jobs.isEmpty())
        Ui.clickAfter(a, "اتمسحت الوظيفة")
        assertEquals("عيادة", Store(a).load().jobs.single().name)

        Ui.click(a, "عيادة")
        Ui.press(a, 1)
        assertTrue(Ui.has(a, "اتمسحت الوظيفة"))
        // After 9.5 seconds of waiting the message has gone, and with it the chance to undo, so
        // the job stays deleted.
        Ui.idle(9500)
        assertFalse(Ui.has(a, "اتمسحت الوظيفة"))
        assertTrue(Store(a).load().jobs.isEmpty())
    }
}
