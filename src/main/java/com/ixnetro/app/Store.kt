/*
 * Persists the app's AppData as one JSON string in a private SharedPreferences file, under the
 * "data" key with an "enc" flag beside it, encrypting through Crypto when that flag is set. load
 * and diagnose read the pair back, decrypting when needed, and both feed parseInto; save and
 * snapshot go through encode. Unreadable blobs and periodic snapshots are kept as extra keys whose
 * names are tracked in comma-separated index keys and trimmed oldest first. Parse and save errors
 * are caught, and load, save and diagnose report them through lastError, saveError or a StoreDiag.
 */
package com.ixnetro.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class Store(ctx: Context) {
    private val prefs: SharedPreferences =
        ctx.getSharedPreferences("ixnetro", Context.MODE_PRIVATE)

    // Raw undecryptable/unparseable text is parked here instead of being
    // wiped; only the three most recent copies are kept.
    private fun keepUnreadable(raw: String, why: String) {
        try {
            val key = "bad_${System.currentTimeMillis()}"
            prefs.edit().putString(key, "$why\u0001$raw").apply()
            // badIdx lists parked keys oldest first; blank pieces are dropped so an empty index
            // gives an empty list rather than one blank entry.
            val idx = prefs.getString("badIdx", "").orEmpty()
                .split(",").filter { it.isNotBlank() }.toMutableList()
            idx.add(key)
            // Removing from the front deletes the oldest copies: with three parked and a fourth
            // added, the first key's value is deleted and three remain.
            while (idx.size > 3) prefs.edit().remove(idx.removeAt(0)).apply()
            prefs.edit().putString("badIdx", idx.joinToString(",")).apply()
        } catch (_: Throwable) {}
    }

    // Last load problem (stored data that couldn't be decrypted or parsed).
    var lastError: String? = null
        /**
         * Written only inside load, when decryption or parsing fails.
         */
        private set

    /**
     * Decrypts only when the stored enc flag is set; on decrypt failure the ciphertext is parked,
     * lastError is set and empty data is returned without parsing.
     */
    fun load(): AppData {
        val enc = prefs.getBoolean("enc", false)
        val stored = prefs.getString("data", null)
        var raw = stored
        if (stored != null && enc) {
            val plain = Crypto.decrypt(stored)
            if (plain != null) raw = plain
            else {
                keepUnreadable(stored, "decrypt")
                raw = null
                lastError = "البيانات المشفرة مش مقروءة على الهاتف ده (مفتاح التشفير مش موجود). محفوظ نسخة منها ومش هتتمسح."
            }
        }
        // Built before parsing and given the stored enc flag; parseInto fills this same object in
        // place.
        val empty = AppData(mutableListOf(), mutableListOf(), mutableMapOf(), mutableSetOf(), mutableMapOf(), "ج.م", enc)
        if (raw == null) return empty
        try {
            // If parsing throws partway, whatever was added before the failure stays in the
            // returned object.
            parseInto(empty, raw)
        } catch (e: Throwable) {
            // Plain text that fails to parse is parked as well, tagged with the exception message
            // or, failing that, its class name.
            keepUnreadable(raw, "parse:${e.message ?: e.javaClass.simpleName}")
            lastError = "ملف البيانات على الهاتف مش مقروء، وحفظت نسخة منه قبل أي كتابة جديدة."
        }
        return empty
    }

    // Parse a raw JSON string into an AppData.
    fun decode(raw: String): AppData {
        val empty = AppData(mutableListOf(), mutableListOf(), mutableMapOf(), mutableSetOf(), mutableMapOf(), "ج.م", false)
        // Parse errors are swallowed, so malformed input yields an empty or partly filled AppData
        // with enc false and no lastError.
        try { parseInto(empty, raw) } catch (_: Throwable) {}
        return empty
    }

    // Read-only diagnostic. Reports exactly what's in the blob and what
    // parses out, WITHOUT touching anything.
    fun diagnose(): StoreDiag {
        val enc = prefs.getBoolean("enc", false)
        var raw = prefs.getString("data", null)
        // No stored blob gives a zero-length report with no parse error.
        if (raw == null) return StoreDiag(0, false, false, "مفيش ملف محفوظ", 0, 0, 0, 0, 0, enc, "")
        // On decrypt failure the reported length is the ciphertext's, because raw is reassigned
        // only when decryption succeeds.
        if (enc) raw = Crypto.decrypt(raw) ?: return StoreDiag(raw.length, false, false, "فك التشفير فشل", 0, 0, 0, 0, 0, enc, "")
        val scratch = AppData(mutableListOf(), mutableListOf(), mutableMapOf(), mutableSetOf(), mutableMapOf(), "ج.م", enc)
        var err: String? = null
        // Errors are cut to 80 characters instead of propagating, and the counts still reflect
        // whatever parsed before the failure.
        try { parseInto(scratch, raw) } catch (e: Throwable) { err = (e.message ?: e.javaClass.simpleName).take(80) }
        // The two key checks scan the decrypted text directly, so they show whether those sections
        // appear even when the JSON fails to parse.
        return StoreDiag(
            rawLen = raw.length,
            hasPatternsKey = raw.contains("\"patterns\""),
            hasOverKey = raw.contains("\"overrides\""),
            parseError = err,
            jobs = scratch.jobs.size,
            patterns = scratch.patterns.size,
            days = scratch.overrides.values.sumOf { it.size },
            notes = scratch.notes.size,
            updatedAt = scratch.updatedAt,
            enc = enc,
            raw = raw,
        )
    }

    // ---- snapshot history: a rolling set of backups taken automatically.

    // Appends one snapshot; keeps only the most recent 8.
    fun snapshot(d: AppData, tag: String) {
        try {
            // Encrypted like the data itself when encryption is on, so no plain copy sits beside it.
            val payload = if (d.enc) Crypto.encrypt(encode(d)) else encode(d)
            val key = "snap_${System.currentTimeMillis()}"
            prefs.edit().putString(key, "$tag\u0001$payload").apply()
            // snapIdx holds keys oldest first; the new key is appended and, past eight entries,
            // front keys and their values are removed.
            val idx = prefs.getString("snapIdx", "").orEmpty()
                .split(",").filter { it.isNotBlank() }.toMutableList()
            idx.add(key)
            while (idx.size > 8) {
                val old = idx.removeAt(0)
                prefs.edit().remove(old).apply()
            }
            prefs.edit().putString("snapIdx", idx.joinToString(",")).apply()
        } catch (_: Throwable) {}
    }

    // Snapshot at most once per gap (default 6h).
    fun snapshotIfStale(d: AppData, tag: String, minGapMs: Long = 6L * 60 * 60 * 1000) {
        try {
            val idx = prefs.getString("snapIdx", "").orEmpty()
                .split(",").filter { it.isNotBlank() }
            // The time comes from the newest key's name; with no snapshots it is 0, so a snapshot
            // is taken unless minGapMs exceeds the current epoch time.
            val lastTs = idx.lastOrNull()?.removePrefix("snap_")?.toLongOrNull() ?: 0L
            // With the default 21,600,000 ms gap, a snapshot taken 5 hours ago blocks a new one
            // and one taken 7 hours ago does not.
            if (System.currentTimeMillis() - lastTs > minGapMs) snapshot(d, tag)
        } catch (_: Throwable) {}
    }

    // All snapshots, newest first: (timestampMs, tag, json).
    fun snapshots(): List<Triple<Long, String, String>> {
        val out = mutableListOf<Triple<Long, String, String>>()
        try {
            val idx = prefs.getString("snapIdx", "").orEmpty()
                .split(",").filter { it.isNotBlank() }
            // Walking the index backwards yields newest first; keys whose value is gone are
            // skipped.
            for (key in idx.reversed()) {
                val v = prefs.getString(key, null) ?: continue
                val sep = v.indexOf('\u0001')
                // A sep of 0 or below skips values with no separator and those with an empty tag.
                if (sep <= 0) continue
                // A key name that doesn't parse as a number is reported with timestamp 0.
                val ts = key.removePrefix("snap_").toLongOrNull() ?: 0L
                // Plain JSON starts with "{"; an encrypted one that can't be opened is skipped.
                val body = v.substring(sep + 1)
                out.add(Triple(ts, v.substring(0, sep), if (body.startsWith("{")) body else Crypto.decrypt(body) ?: continue))
            }
        } catch (_: Throwable) {}
        return out
    }

    // ---- sync bookkeeping ----
    fun syncEmail(): String? = prefs.getString("syncEmail", null)

    /**
     * Passing null stores null, which SharedPreferences treats as removing the key.
     */
    fun setSyncEmail(v: String?) { prefs.edit().putString("syncEmail", v).apply() }

    /**
     * 0 means no sync has been recorded.
     */
    fun lastSync(): Long = prefs.getLong("lastSync", 0L)

    fun setLastSync(v: Long) { prefs.edit().putLong("lastSync", v).apply() }

    /**
     * Writes the flag and the blob in a single edit so a later load reads them as a pair. If
     * encoding or encryption throws, apply is never reached, the previous data stays, and
     * saveError holds a message cut to 60 characters; success clears it.
     */
    fun save(d: AppData) {
        try {
            val json = encode(d)
            prefs.edit()
                .putBoolean("enc", d.enc)
                .putString("data", if (d.enc) Crypto.encrypt(json) else json)
                .apply()
            saveError = null
        } catch (e: Throwable) {
            saveError = "الحفظ على الهاتف فشل: ${(e.message ?: e.javaClass.simpleName).take(60)}"
        }
    }

    /**
     * Reflects only the most recent save call.
     */
    var saveError: String? = null
        private set

    /**
     * Builds the JSON that parseInto reads back: jobs as objects, patterns through encodePattern,
     * overrides as an object mapping each key to a shift array, off as an array, and notes as an
     * object.
     */
    fun encode(d: AppData): String {
            val root = JSONObject()
            val jobs = JSONArray()
            d.jobs.forEach { j ->
                jobs.put(JSONObject().put("id", j.id).put("name", j.name).put("color", j.color).put("pay", j.pay).put("payMode", j.payMode).put("baseHours", j.baseHours))
            }
            root.put("jobs", jobs)
            val patterns = JSONArray()
            d.patterns.forEach { patterns.put(encodePattern(it)) }
            root.put("skin", d.skin)
            root.put("patterns", patterns)
            val over = JSONObject()
            d.overrides.forEach { (k, arr) ->
                val a = JSONArray()
                arr.forEach { s ->
                    val o = JSONObject().put("job", s.job).put("start", s.start).put("end", s.end)
                    // pay is left out when null, and parseInto's has/isNull check turns that back
                    // into null.
                    if (s.pay != null) o.put("pay", s.pay)
                    a.put(o)
                }
                over.put(k, a)
            }
            root.put("overrides", over)
            // The off set becomes a string array whose order follows the set's iteration order.
            root.put("off", JSONArray(d.off.toList()))
            val notes = JSONObject()
            d.notes.forEach { (k, v) -> notes.put(k, v) }
            root.put("notes", notes)
            root.put("cur", d.cur)
            root.put("updatedAt", d.updatedAt)
            return root.toString()
    }

    /**
     * Fills out in place. Missing top-level sections become empty, but an element of the wrong
     * type, such as a non-object in jobs, throws and stops the fill midway.
     */
    private fun parseInto(out: AppData, raw: String) {
            val root = JSONObject(raw)
            val jobs = root.optJSONArray("jobs") ?: JSONArray()
            for (i in 0 until jobs.length()) {
                val o = jobs.getJSONObject(i)
                // Missing job fields fall back to pay 0.0, payMode "shift", baseHours 24.0 and a
                // fixed default color.
                out.jobs.add(Job(o.optString("id"), o.optString("name"), o.optLong("color", 0xFF2F6F5E), o.optDouble("pay", 0.0), o.optString("payMode", "shift"), o.optDouble("baseHours", 24.0)))
            }
            val patterns = root.optJSONArray("patterns") ?: JSONArray()
            for (i in 0 until patterns.length()) out.patterns.add(parsePattern(patterns.getJSONObject(i)))
            val over = root.optJSONObject("overrides") ?: JSONObject()
            for (k in over.keys()) {
                val arr = over.getJSONArray(k)
                val lst = mutableListOf<Shift>()
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // Values of 24 or less on both ends are taken as hours
                    // and converted to minutes.
                    val rawStart = o.optInt("start", 480)
                    val rawEnd = o.optInt("end", 480)
                    // Start 8 and end 20 are both at most 24, giving 480 and 1200 minutes. Start 8
                    // and end 1200 fail the test and are kept as given. A missing start becomes
                    // 480, so start missing with end 20 leaves end at 20.
                    val isHours = rawStart <= 24 && rawEnd <= 24
                    val st = if (isHours) rawStart * 60 else rawStart
                    val en = if (isHours) rawEnd * 60 else rawEnd
                    // A pay key holding JSON null parses as null, the same as an absent key.
                    val pay = if (o.has("pay") && !o.isNull("pay")) o.optDouble("pay", 0.0) else null
                    lst.add(Shift(o.optString("job"), st, en, pay))
                }
                out.overrides[k] = lst
            }
            val off = root.optJSONArray("off") ?: JSONArray()
            for (i in 0 until off.length()) out.off.add(off.getString(i))
            val notes = root.optJSONObject("notes") ?: JSONObject()
            for (k in notes.keys()) out.notes[k] = notes.getString(k)
            out.cur = root.optString("cur", "ج.م")
            out.skin = root.optString("skin", "فاتح")
            // cur and skin fall back to fixed strings when absent, and updatedAt falls back to 0.
            out.updatedAt = root.optLong("updatedAt", 0L)
    }

    // A pattern in the phone's own form: native days 1..7 and minutes; per maps a day to [start, end].
    private fun encodePattern(p: Pattern): JSONObject {
        val per = JSONObject()
        p.per.forEach { (d, t) -> per.put(d.toString(), JSONArray().put(t.first).put(t.second)) }
        val o = JSONObject().put("id", p.id).put("job", p.job).put("days", JSONArray(p.days))
            .put("start", p.start).put("end", p.end).put("per", per).put("every", p.every).put("anchor", p.anchor)
        if (p.hours != null) o.put("hours", p.hours)
        return o
    }

    private fun parsePattern(o: JSONObject): Pattern {
        val days = o.optJSONArray("days") ?: JSONArray()
        val per = LinkedHashMap<Int, Pair<Int, Int>>()
        val po = o.optJSONObject("per") ?: JSONObject()
        for (k in po.keys()) po.getJSONArray(k).let { per[k.toInt()] = it.getInt(0) to it.getInt(1) }
        return Pattern(o.optString("id"), o.optString("job"), (0 until days.length()).map { days.getInt(it) },
            o.optInt("start", 480), o.optInt("end", 960), per, o.optInt("every", 1), o.optString("anchor", ""),
            if (o.has("hours")) o.getDouble("hours") else null)
    }
}
