/*
 * Drives the settings screen: restoring an encrypted snapshot, exporting a backup file and
 * importing it back, turning on encryption and detecting stored data that can't be read, and the
 * overlap audit with its copied report.
 */
package com.ixnetro.app

import android.content.ClipboardManager
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Seeds one job and a pattern on Monday and Tuesday, written before the app starts.
     */
    private fun seedJob() = Ui.seed {
        jobs.add(Ui.factory)
        patterns.add(Pattern("p1", "j1", listOf(1, 2), 480, 960))
    }

    private fun deleteTheJob(a: MainActivity) {
        Ui.click(a, "مصنع")
        Ui.press(a, 1)
        assertTrue(Store(a).load().jobs.isEmpty())
    }

    @Test
    fun anEncryptedSnapshotTakenAtStartIsRestored() {
        seedJob()
        // This second seed loads what the first one saved and only sets enc, so the job is kept.
        Ui.seed { enc = true }
        val a = Ui.start()
        // the snapshot is encrypted too: no plain copy of the data stands in storage
        assertTrue(a.getSharedPreferences("ixnetro", 0).all.values.none { "مصنع" in it.toString() })
        deleteTheJob(a)
        Ui.click(a, "الإعدادات")
        Ui.clickAfter(a, "النسخ المحفوظة", 0)
        // Clicks the first button after the last entry holding this text; the restore then asks to
        // confirm, and button 0 confirms it.
        Ui.clickAfter(a, "· تشغيل", 0)
        assertTrue(Ui.has(a, "ترجع النسخة دي؟"))
        Ui.press(a, 0)
        assertEquals("مصنع", Store(a).load().jobs.single().name)
        assertTrue(Ui.has(a, "اترجع الجدول"))
    }

    @Test
    fun aBackupIsExportedAndImportedBackAndABadFileIsRefused() {
        seedJob()
        val a = Ui.start()
        Ui.click(a, "الإعدادات")
        val file = ByteArrayOutputStream()
        val uri = Uri.parse("content://picked/shifts-backup.json")
        // The same uri is registered again later as an input stream, so the exported bytes can be
        // read back as the file to import.
        shadowOf(a.contentResolver).registerOutputStream(uri, file)
        Ui.click(a, "صدّر نسخة احتياطية")
        Ui.pick(a, uri)
        assertTrue(Ui.has(a, "اتحفظت النسخة الاحتياطية"))

        Ui.click(a, "التقويم")
        deleteTheJob(a)
        Ui.click(a, "الإعدادات")
        // This JSON is cut short, so the import must be refused and the data left as it was.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream("{\"jobs\": 3".toByteArray()))
        Ui.click(a, "استورد نسخة")
        Ui.pick(a, uri)
        assertTrue(Ui.has(a, "الملف ده مش نسخة احتياطية سليمة"))
        assertTrue(Store(a).load().jobs.isEmpty())

        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(file.toByteArray()))
        Ui.click(a, "استورد نسخة")
        Ui.pick(a, uri)
        // The message counts what was restored from the exported file: one job and one pattern.
        assertTrue(Ui.has(a, "اترجعت النسخة الاحتياطية: 1 وظيفة · 1 نمط"))
        val d = Store(a).load()
        assertEquals(listOf("مصنع", listOf(1, 2)), listOf(d.jobs.single().name, d.patterns.single().days))
    }

    @Test
    fun encryptionKeepsTheDataUnreadableInStorageAndAnUnopenableCopyIsReported() {
        seedJob()
        val a = Ui.start()
        Ui.click(a, "الإعدادات")
        Ui.click(a, "تشفير البيانات على الهاتف")
        val prefs = a.getSharedPreferences("ixnetro", 0)
        val stored = prefs.getString("data", "")!!
        assertTrue(stored.startsWith("v1:") && !stored.contains("مصنع"))
        assertEquals("مصنع", Store(a).load().jobs.single().name)

        // substring(3) drops the v1: prefix. Reversing the rest and keeping the prefix leaves data
        // that still looks encrypted but can't be read.
        prefs.edit().putString("data", "v1:" + stored.substring(3).reversed()).commit()
        // A fresh Store reads the changed value. Loading it gives empty data and sets lastError
        // rather than throwing.
        val broken = Store(a)
        assertTrue(broken.load().jobs.isEmpty())
        assertTrue(broken.lastError!!.startsWith("البيانات المشفرة مش مقروءة"))
    }

    @Test
    fun theAuditReportsOverlappingShiftsAndCopiesItsReport() {
        Ui.seed {
            jobs.add(Ui.factory)
            // 480-960 and 900-1200 overlap from 15:00 to 16:00 on the 3rd of the current month.
            overrides[LocalDate.now().withDayOfMonth(3).toString()] = listOf(Shift("j1", 480, 960), Shift("j1", 900, 1200))
        }
        val a = Ui.start()
        Ui.click(a, "الإعدادات")
        Ui.click(a, "افحص البيانات")
        assertTrue(Ui.has(a, "1 شفت متزامن مع شفت تاني في نفس اليوم"))
        Ui.click(a, "انسخ التقرير")
        val clip = a.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("شفتات مكررة"))
    }
}
