/*
 * Holds one preview bitmap together with its key; a different key means the preview is rendered
 * again.
 */
package com.ixnetro.app

import android.graphics.Bitmap

/**
 * Single-slot in-memory cache for the rendered PDF preview bitmap.
 * Keyed by [key]; a key miss re-renders.
 */
class PdfPreviewCache {
    var key: String = ""
    var bmp: Bitmap? = null
}
