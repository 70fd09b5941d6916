/*
 * All of the app's data in one object: jobs, shift patterns, per-day shift overrides (ISO date ->
 * shifts), days off, notes, the currency and the encryption flag. Store.parseInto and
 * WebShape.fromJson fill its mutable collections in place.
 */
package com.ixnetro.app

class AppData(
    val jobs: MutableList<Job>,
    val patterns: MutableList<Pattern>,
    val overrides: MutableMap<String, List<Shift>>,
    val off: MutableSet<String>,
    val notes: MutableMap<String, String>,
    var cur: String,
    var enc: Boolean,
) {
    var skin: String = "فاتح"
    var updatedAt: Long = 0L
}
