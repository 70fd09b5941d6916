/*
 * PDF engine stand-in for runs under Robolectric, which lacks the phone's: PdfDocument's native part, kept to
 * the page structure (one PDF page object of the asked size per finished page, no drawing). Each started page
 * gets a canvas of its own from Canvas's natives, as the phone's engine makes one a page.
 */
package com.ixnetro.app

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

@Implements(PdfDocument::class)
class PdfEngine {
    @RealObject lateinit var doc: PdfDocument

    @Implementation fun nativeCreateDocument(): Long = 1L
    @Implementation fun nativeFinishPage(d: Long) {}
    @Implementation fun nativeClose(d: Long) {}

    @Implementation fun nativeWriteTo(d: Long, out: OutputStream, chunk: ByteArray) {
        val pages = doc.pages
        val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}] /Count ${pages.size} >>") +
            pages.map { "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${it.pageWidth} ${it.pageHeight}] >>" }
        val sb = StringBuilder("%PDF-1.4\n")
        val at = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        at.forEach { sb.append("%010d 00000 n \n".format(it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(sb.toString().toByteArray(Charsets.ISO_8859_1))
    }

    companion object {
        @JvmStatic @Implementation fun nativeStartPage(d: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long =
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }
}
