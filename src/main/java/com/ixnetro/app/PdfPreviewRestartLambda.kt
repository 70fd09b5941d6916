/*
 * Captures the arguments of the PDF preview, including the month, pattern data and preview cache,
 * so that the preview can be run again through a (Composer?, Int) -> Unit object that forwards to
 * restartPdfPreview.
 */
package com.ixnetro.app

import android.content.Context
import androidx.compose.runtime.Composer
import java.time.YearMonth

/**
 * All 13 values are fixed when the object is built; the cache is held by reference.
 */
class PdfPreviewRestartLambda(val context: Context, val month: YearMonth, val items: List<Pattern>, val extras: List<String>, val counts: Map<Pattern, Int>, val details: Map<Pattern, Map<String, Int>>, val notes: Map<Pattern, Map<String, Int>>, val title: String, val previewCache: PdfPreviewCache, val onSave: () -> Unit, val onShare: () -> Unit, val position: Int, val size: Int) : (Composer?, Int) -> Unit {
    /**
     * Forwards the 13 properties, then the Composer and Int, in that order.
     */
    override fun invoke(composer: Composer?, changed: Int) = restartPdfPreview(context, month, items, extras, counts, details, notes, title, previewCache, onSave, onShare, position, size, composer, changed)
}
