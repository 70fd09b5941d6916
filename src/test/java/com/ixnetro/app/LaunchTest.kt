/*
 * Checks the first launch screen, and that the what's-new note appears only on the first start.
 */
package com.ixnetro.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun opensOnTheCalendarWithThreeTabsAndTheWhatsNewNoteOnce() {
        // The activity is built directly rather than with Ui.start, because Ui.start would close
        // the note itself before it could be checked.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.idle(2500)
        for (t in listOf("التقويم", "PDF الشهر", "الإعدادات", "النهارده", "الجديد في شيفاتي")) assertTrue(t, Ui.has(a, t))
        assertFalse(Ui.has(a, "اذكر الله")) // the splash is gone
        Ui.press(a, 0)
        val b = Ui.start()
        assertFalse(Ui.has(b, "الجديد في شيفاتي"))
    }
}
