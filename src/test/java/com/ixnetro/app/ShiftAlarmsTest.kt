/*
 * Checks shift reminders. It covers the alarm scheduled an hour before tomorrow's shift and the
 * notification it posts, and cancelling by turning reminders off. It also covers the settings rows
 * that ask for notification and exact-alarm permission, which stay until both are granted.
 */
package com.ixnetro.app

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ShiftAlarmsTest {
    /**
     * Fixed when the test class is created. The seeded pattern uses its weekday, numbered 1 for
     * Monday to 7 for Sunday as java.time does.
     */
    private val tomorrow = LocalDate.now().plusDays(1)

    private fun seed() = Ui.seed {
        jobs.add(Ui.factory)
        patterns.add(Pattern("p1", "j1", listOf(tomorrow.dayOfWeek.value), 9 * 60, 17 * 60))
    }

    @Test
    fun theShiftOfTomorrowIsRemindedAnHourBeforeAndNotified() {
        seed()
        val a = Ui.start()
        val next = shadowOf(a.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The shift starts at 09:00 (540 minutes), so the reminder falls at 08:00 tomorrow in the
        // device's zone.
        assertEquals(tomorrow.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), next.triggerAtTime)
        // Sending the alarm's PendingIntent runs the reminder path, and idling lets it post the
        // notification.
        next.operation!!.send()
        Ui.idle()
        val n = shadowOf(a.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("الشفت بعد ساعة", n.extras.getString("android.title"))
        assertEquals("مصنع 09:00 - 17:00", n.extras.getString("android.text"))
    }

    @Test
    fun turningRemindersOffCancelsThem() {
        seed()
        val a = Ui.start()
        val am = shadowOf(a.getSystemService(AlarmManager::class.java))
        assertTrue(am.scheduledAlarms.isNotEmpty())
        Ui.click(a, "الإعدادات")
        Ui.click(a, ReminderMode.OFF.label)
        assertTrue(am.scheduledAlarms.isEmpty())
    }

    @Test
    fun settingsAsksForTheNotificationsAndExactAlarmsTheRemindersNeed() {
        seed()
        val nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        nm.setNotificationsEnabled(false)
        // Both capabilities are off before launch, so the settings screen offers the two
        // permission rows.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val a = Ui.start()
        Ui.click(a, "الإعدادات")
        Ui.click(a, "اسمح بإشعارات التنبيه")
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        Ui.click(a, "اسمح بالتنبيه في ميعاده بالظبط")
        val exact = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, exact.intent.action)

        nm.setNotificationsEnabled(true)
        shadowOf(a.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The grants are set first, so the result callback and the screen after it see the
        // permission as held.
        @Suppress("DEPRECATION") a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // The result code is RESULT_CANCELED, yet the row must still go. The screen is expected to
        // follow whether exact alarms can now be scheduled, not the code.
        shadowOf(a).receiveResult(exact.intent, Activity.RESULT_CANCELED, null)
        Ui.idle()
        assertFalse(Ui.has(a, "اسمح بإشعارات التنبيه") || Ui.has(a, "اسمح بالتنبيه في ميعاده بالظبط"))
    }
}
