/*
 * Exports the month PDF through the document picker and through the share chooser, and checks that
 * each written file is a one-page A4 PDF. PdfEngine is installed as a Robolectric shadow, so the
 * bytes checked are the ones it writes.
 */
package com.ixnetro.app

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfEngine::class])
class MonthPdfTest {
    // One A4 page, as the stand-in engine writes it.
    private fun assertOneA4Page(bytes: ByteArray) {
        assertEquals("%PDF", String(bytes, 0, 4))
        // ISO-8859-1 maps each byte to one char, so the binary parts of the file can't break the
        // text search.
        val pdf = String(bytes, Charsets.ISO_8859_1)
        // 595 by 842 points is A4 in PDF units.
        assertTrue(pdf, pdf.contains("/Count 1") && pdf.contains("/MediaBox [0 0 595 842]"))
    }

    @Test
    fun theMonthIsExportedToAPickedFileAndSharedAsAPdfFile() {
        Ui.seed {
            jobs.add(Ui.factory)
            jobs.add(Job("j2", "مخزن", 0xFFC8702A, 50.0, "hour", 8.0))
            patterns.add(Pattern("p1", "j1", listOf(1, 2, 3), 480, 960))
            patterns.add(Pattern("p2", "j2", listOf(6), 1320, 360))
        }
        val a = Ui.start()
        Ui.click(a, "PDF الشهر")
        // Job j1 works Monday to Wednesday, which is three days, and the PDF screen shows this
        // before any export.
        assertTrue(Ui.has(a, "3 يوم في الأسبوع"))
        val title = "PDF ${monthTitle(java.time.YearMonth.now())}"
        val picked = ByteArrayOutputStream()
        val uri = Uri.parse("content://picked/shifts.pdf")
        shadowOf(a.contentResolver).registerOutputStream(uri, picked)
        // Button 0 after the month title saves to a file, and Ui.pick then answers the picker with
        // the registered uri.
        Ui.clickAfter(a, title, 0)
        Ui.pick(a, uri)
        assertEquals("اتحفظ ملف PDF", a.msg.value)
        assertOneA4Page(picked.toByteArray())

        // sharing writes a PDF again in the same run, twice over
        repeat(2) {
            Ui.clickAfter(a, title, 1)
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            @Suppress("DEPRECATION") val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.ixnetro.app.files", shared.authority)
            // YearMonth prints as yyyy-MM, so the shared file is named like shifts-2026-12.pdf.
            val name = "shifts-${java.time.YearMonth.now()}.pdf"
            assertEquals(name, shared.lastPathSegment)
            assertOneA4Page(java.io.File(a.filesDir, "pdf/$name").readBytes())
        }
    }
}
