/*
 * The month PDF tab: one A4 page with the month's shifts day by day and each job's shifts, hours
 * and pay, drawn by the same routine for the preview bitmap (kept in PdfPreviewCache) and for the
 * PdfDocument that is exported to a file the user picks or shared through the FileProvider.
 */
package com.ixnetro.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import java.io.File
import java.io.OutputStream
import java.time.YearMonth

/**
 * Page width in PDF points; drawPage places text against this width, and PdfTab also passes it as
 * the preview bitmap width.
 */
private const val PAGE_W = 595
/**
 * Page height in points; the preview bitmap's height is scaled from this with the width ratio.
 */
private const val PAGE_H = 842

// The page's lines: title, one line a day with shifts, then each job's totals.
internal fun monthLines(d: AppData, m: YearMonth): List<String> {
    // groupBy keeps days in the order monthShifts returns them, and days without shifts get no
    // line at all.
    val byDay = monthShifts(d, m).groupBy { it.first }
    // Falls back to the raw job id when no job in d.jobs has that id, so a shift always prints
    // some name.
    val name = { id: String -> d.jobs.firstOrNull { it.id == id }?.name ?: id }
    // Blank strings become empty lines on the page; t.second is minutes, so 450 prints as 7.5
    // hours, and t.third is pay with two decimals.
    return listOf("جدول شفتات ${monthTitle(m)}", "") +
        byDay.map { (day, l) -> "${day.dayOfMonth}: " + l.joinToString("، ") { "${name(it.second.job)} ${WebShape.hhmm(it.second.start)}-${WebShape.hhmm(it.second.end)}" } } +
        listOf("") + jobTotals(d, m).map { (id, t) -> "${name(id)}: ${t.first} شفت · ${"%.1f".format(t.second / 60.0)} ساعة · ${"%.2f".format(t.third)} ${d.cur}" }
}

/**
 * Coordinates are in page units, so the same call fills a PDF page and a bitmap as long as the
 * bitmap is PAGE_W wide.
 */
private fun drawPage(c: Canvas, lines: List<String>) {
    c.drawColor(android.graphics.Color.WHITE)
    // Right alignment anchors every line at x = 559 so the Arabic text runs leftward from the
    // right margin.
    val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f; color = 0xFF1F2A27.toInt(); textAlign = Paint.Align.RIGHT }
    lines.take(60).forEachIndexed { i, l -> c.drawText(l, PAGE_W - 36f, 48f + i * 12.5f, p) }
}

/**
 * The caller owns the stream and closes it; this only writes one page to it.
 */
internal fun writeMonthPdf(d: AppData, m: YearMonth, out: OutputStream) {
    val doc = PdfDocument()
    try {
        // finishPage must come before writeTo, and the finally block closes the document even if
        // drawing or writing throws.
        val page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, 1).create())
        drawPage(page.canvas, monthLines(d, m))
        doc.finishPage(page)
        doc.writeTo(out)
    } finally { doc.close() }
}

// Writes the month into the app's files and hands it to the share sheet.
internal fun shareMonthPdf(ctx: Context, d: AppData, m: YearMonth) {
    // Each share of the same month overwrites the same yyyy-MM named file under filesDir/pdf.
    val f = File(File(ctx.filesDir, "pdf").apply { mkdirs() }, "shifts-$m.pdf")
    f.outputStream().use { writeMonthPdf(d, m, it) }
    // The authority must match a FileProvider declared for this path, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".files", f)
    // The read grant lets the app chosen in the share sheet open the content URI.
    ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("application/pdf")
        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "PDF"))
}

@Composable
internal fun PdfTab(a: MainActivity) {
    val ctx = LocalContext.current
    val d = a.data
    a.rev.value
    val month = YearMonth.of(a.year.value, a.monthNo.value)
    // The cache survives recomposition, so the bitmap is only rebuilt when restartPdfPreview sees
    // a new key.
    val cache = remember { PdfPreviewCache() }
    // The system picker returns null when the user cancels, and then nothing is shown.
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        if (uri != null) a.msg.value = runCatching {
            // A null stream or a write error is caught by runCatching and reported with at most 60
            // characters of its message.
            ctx.contentResolver.openOutputStream(uri)!!.use { writeMonthPdf(d, month, it) }
            "اتحفظ ملف PDF"
        }.getOrElse { "الحفظ فشل: ${it.message.orEmpty().take(60)}" }
    }
    // Counts, for each pattern, the days of this month on which it is active, testing days 1 to 31
    // in a 31-day month.
    val counts = d.patterns.associateWith { p -> (1..month.lengthOfMonth()).count { patternActiveOn(p, month.atDay(it)) } }
    // Passing a.rev.value as position means any data change alters the cache key and redraws the
    // preview.
    restartPdfPreview(ctx, month, d.patterns.toList(), monthLines(d, month), counts, emptyMap(), emptyMap(), monthTitle(month), cache,
        { save.launch("shifts-$month.pdf") }, { shareMonthPdf(ctx, d, month) }, a.rev.value, PAGE_W, currentComposer, 0)
}

fun restartPdfPreview(context: Context, month: YearMonth, items: List<Pattern>, extras: List<String>, counts: Map<Pattern, Int>, details: Map<Pattern, Map<String, Int>>, notes: Map<Pattern, Map<String, Int>>, title: String, previewCache: PdfPreviewCache, onSave: () -> Unit, onShare: () -> Unit, position: Int, size: Int, composer: Composer?, changed: Int) =
    restartGroup(composer, changed, 0x5044, PdfPreviewRestartLambda(context, month, items, extras, counts, details, notes, title, previewCache, onSave, onShare, position, size)) {
        // The bitmap is drawn again only when the month or the data (position) changed.
        val key = "$month#$position"
        // A null bitmap forces a first draw even if the key already matches.
        if (previewCache.key != key || previewCache.bmp == null) {
            // Integer height: with size 595 this gives 595 × 842 / 595 = 842, a one-to-one copy of
            // the page.
            previewCache.bmp = Bitmap.createBitmap(size, size * PAGE_H / PAGE_W, Bitmap.Config.ARGB_8888).also { drawPage(Canvas(it), extras) }
            previewCache.key = key
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
            Text("PDF $title", color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
            // A pattern missing from counts shows 0 days in the month.
            items.forEach { p -> Text("${p.days.size} يوم في الأسبوع · ${counts[p] ?: 0} يوم في الشهر", color = mut, fontSize = 11.sp, fontFamily = plex) }
            // The bitmap was set in the block above whenever it was null.
            Image(previewCache.bmp!!.asImageBitmap(), title, Modifier.fillMaxWidth().padding(vertical = 8.dp))
            Button(onSave, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = green), content = ExportPdfLabel.content)
            OutlinedButton(onShare, Modifier.fillMaxWidth(), content = ShareFileLabel.content)
        }
    }
