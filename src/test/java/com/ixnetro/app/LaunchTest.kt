package com.ixnetro.app

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun opensOnTheCalendarWithThreeTabs() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.idle(2500)
        for (t in listOf("التقويم", "PDF الشهر", "الإعدادات", "النهارده")) assertTrue(t, Ui.has(a, t))
    }
}
