/*
 * Reads res/raw/changelog: "#" lines are comments, a line "versionCode|versionName|title" opens a
 * note and each following line is one of its changes. pending gives the note of the installed
 * version once after a version change; seen records that it was shown.
 */
package com.ixnetro.app

import android.content.Context

object Changelog {
    data class Note(val title: String, val lines: List<String>, val name: String)

    fun read(ctx: Context): Map<Int, Note> {
        val out = LinkedHashMap<Int, Note>()
        var code = -1; var head: List<String> = emptyList(); val lines = mutableListOf<String>()
        fun flush() { if (code >= 0) out[code] = Note(head[2], lines.toList(), head[1]); lines.clear() }
        ctx.resources.openRawResource(R.raw.changelog).bufferedReader().useLines { all ->
            for (l in all.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                val parts = l.split("|")
                if (parts.size == 3 && parts[0].toIntOrNull() != null) { flush(); code = parts[0].toInt(); head = parts }
                else lines.add(l)
            }
        }
        flush()
        return out
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("whatsnew", Context.MODE_PRIVATE)

    fun pending(ctx: Context): Note? =
        if (prefs(ctx).getInt("seen", 0) == BuildConfig.VERSION_CODE) null else read(ctx)[BuildConfig.VERSION_CODE]

    fun seen(ctx: Context) = prefs(ctx).edit().putInt("seen", BuildConfig.VERSION_CODE).apply()
}
