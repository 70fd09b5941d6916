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

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfEngine::class])
class MonthPdfTest {
    @Test
    fun theMonthIsSharedAsAPdfFile() {
        Ui.seed {
            jobs.add(Ui.factory)
            jobs.add(Job("j2", "مخزن", 0xFFC8702A, 50.0, "hour", 8.0))
            patterns.add(Pattern("p1", "j1", listOf(1, 2, 3), 480, 960))
            patterns.add(Pattern("p2", "j2", listOf(6), 1320, 360))
        }
        val a = Ui.start()
        Ui.click(a, "PDF الشهر")
        assertTrue(Ui.has(a, "3 يوم في الأسبوع"))
        Ui.clickAfter(a, "PDF ${monthTitle(java.time.YearMonth.now())}", 1)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.ixnetro.app.files", uri.authority)
        val name = "shifts-${java.time.YearMonth.now()}.pdf"
        assertEquals(name, uri.lastPathSegment)
        val bytes = java.io.File(a.filesDir, "pdf/$name").readBytes()
        assertEquals("%PDF", String(bytes, 0, 4))
        val pdf = String(bytes, Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.contains("/Count 1") && pdf.contains("/MediaBox [0 0 595 842]"))
    }
}
