/*
 * Holds the counts and flags that Store.diagnose gathers and formats them as a two-line status
 * text.
 */
package com.ixnetro.app

class StoreDiag(
    val rawLen: Int,
    val hasPatternsKey: Boolean,
    val hasOverKey: Boolean,
    val parseError: String?,
    val jobs: Int,
    val patterns: Int,
    val days: Int,   // total shifts across all override days
    val notes: Int,
    val updatedAt: Long,
    val enc: Boolean,
    val raw: String,
) {
    /**
     * A rawLen of zero, whether the blob is absent or empty, shows the missing text; any parse
     * error is appended to the counts line.
     */
    fun summary(): String {
        val size = if (rawLen > 0) "ملف الهاتف: $rawLen حرف" else "ملف الهاتف: مش موجود"
        val counts = "$jobs وظيفة · $patterns نمط · $days شفت مسجل · $notes ملاحظة"
        val err = if (parseError != null) " · قراءة الملف فشلت: $parseError" else ""
        return "$size\n$counts$err"
    }
}
