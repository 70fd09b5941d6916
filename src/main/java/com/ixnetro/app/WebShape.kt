/*
 * Converts the app's schedule data (jobs, weekly patterns, per-date shift overrides, days off,
 * notes, currency and skin) to and from one cloud JSON object. toJson walks each collection and
 * writes colors as hex, minutes as "HH:mm" and native weekdays as 0-6. fromJson reverses each
 * step, with lenient defaults for missing keys. Days off and override shift lists share the single
 * "over" map, so one key can carry both. roundTripOk feeds toJson straight into fromJson and
 * compares the result field by field, returning false on any mismatch or thrown exception.
 */
package com.ixnetro.app

import org.json.JSONArray
import org.json.JSONObject

// تحويل بين هيكل JSON السحابي والهيكل الأصلي (الوظائف، الأنماط، الاستثناءات، الملاحظات).
// السحابي: أيام 0-6 (أحد=0) + أوقات "HH:mm"
// الأصلي: أيام 1-7 (أحد=7) + أوقات بالدقائق من بداية اليوم
object WebShape {

    /**
     * Masks off the alpha byte and prints six lowercase hex digits, so colors that differ only in
     * alpha give the same string.
     */
    fun hex(c: Long) = "#%06x".format(c and 0xFFFFFF)
    /**
     * Strips an optional "#", parses base 16 and forces full alpha with the OR; null, blank or
     * unparsable text falls back to the fixed default color.
     */
    fun colorOf(s: String?): Long =
        try { if (s.isNullOrBlank()) 0xFF2F6F5EL else (s.removePrefix("#").toLong(16) or 0xFF000000L) } catch (_: Throwable) { 0xFF2F6F5EL }

    /**
     * Wraps hours into 0..23 and minutes into 0..59 for any input, e.g. 1500 gives hour 25%24=1
     * and minute 0, so "01:00"; -30 gives "00:30".
     */
    fun hhmm(m: Int) = "%02d:%02d".format(((m / 60) % 24 + 24) % 24, ((m % 60) + 60) % 60)
    /**
     * Returns minutes since midnight: null or a non-numeric hour gives 480, a missing or bad
     * minute part gives 0, and the hour is wrapped, e.g. "25:15" gives 60+15=75. Minutes are not
     * range-checked, so "08:90" gives 570.
     */
    fun parseHour(s: String?): Int {
        if (s == null) return 480
        val h = s.substringBefore(":").toIntOrNull() ?: return 480
        val mm = s.substringAfter(":", "").toIntOrNull() ?: 0
        return ((h % 24) + 24) % 24 * 60 + mm
    }

    // الأصلي → الهيكل السحابي
    fun toJson(
        jobs: List<Job>, patterns: List<Pattern>, overrides: Map<String, List<Shift>>,
        off: Set<String>, notes: Map<String, String>, cur: String, updatedAt: Long, skin: String
    ): JSONObject {
        val root = JSONObject()
        root.put("v", 1)
        root.put("jobs", JSONArray().also { a -> jobs.forEach {
            a.put(JSONObject().put("id", it.id).put("name", it.name).put("color", hex(it.color))
                .put("pay", it.pay).put("payMode", it.payMode).put("baseHours", it.baseHours))
        } })
        root.put("patterns", JSONArray().also { a -> patterns.forEach { p ->
            val d = JSONArray(); p.days.forEach { d.put(jsDay(it.toInt())) }
            val node = JSONObject().put("id", p.id).put("job", p.job).put("days", d)
                .put("start", hhmm(p.start)).put("end", hhmm(p.end))
            // الأسبوع المتناوب (every) يُضاف فقط إن كان أكبر من 1، ونقطة بدايته (anchor) فقط إن لم تكن فارغة
            if (p.every > 1) node.put("every", p.every)
            if (p.anchor.isNotEmpty()) node.put("anchor", p.anchor)
            // hours (ساعات اليوم) يُضاف فقط إن وُجد
            p.hours?.let { node.put("hours", it) }
            // JSON object keys must be strings, so each per-weekday start/end pair is keyed by the
            // cloud weekday number as text.
            if (p.per.isNotEmpty()) {
                val per = JSONObject()
                p.per.forEach { (day, s) ->
                    per.put(jsDay(day).toString(), JSONObject().put("start", hhmm(s.first)).put("end", hhmm(s.second)))
                }
                node.put("per", per)
            }
            a.put(node)
        } })
        // over: هيكل واحد بـ off اختياري (لا يتصادم off مع shifts)
        val over = JSONObject()
        // Merging into one ordered set writes each key once even when it is both overridden and
        // off, with override keys first in map order.
        val keys = LinkedHashSet<String>(); keys.addAll(overrides.keys); keys.addAll(off)
        keys.forEach { key ->
            if (off.contains(key)) {
                val o = JSONObject().put("off", true)
                overrides[key]?.takeIf { it.isNotEmpty() }?.let { wl ->
                    val arr = JSONArray(); wl.forEach { s ->
                        // أجر الوردية (pay) يُحفظ معها إن وُجد
                        arr.put(JSONObject().put("job", s.job).put("start", hhmm(s.start)).put("end", hhmm(s.end))
                            .also { n -> s.pay?.let { n.put("pay", it) } })
                    }
                    o.put("shifts", arr)
                }
                over.put(key, o)
            } else {
                // Keys that are not off always get a "shifts" array, even an empty one, so the key
                // survives the trip.
                val arr = JSONArray(); (overrides[key] ?: emptyList()).forEach { s ->
                    arr.put(JSONObject().put("job", s.job).put("start", hhmm(s.start)).put("end", hhmm(s.end))
                        .also { n -> s.pay?.let { n.put("pay", it) } })
                }
                over.put(key, JSONObject().put("shifts", arr))
            }
        }
        root.put("over", over)
        root.put("notes", JSONObject().also { o -> notes.forEach { (k, v) -> o.put(k, v) } })
        root.put("cur", cur)
        root.put("skin", skin)
        // theme مشتق من skin
        root.put("theme", when (skin) { "داكن", "أسود", "ليلي", "موكا" -> "dark"; "تلقائي" -> "auto"; else -> "light" })
        root.put("meta", JSONObject().put("updatedAt", updatedAt))
        return root
    }

    // الهيكل السحابي → الأصلي
    fun fromJson(o: JSONObject): AppData {
        val d = AppData(ArrayList(), ArrayList(), LinkedHashMap(), LinkedHashSet(), LinkedHashMap(), "ج.م", false)
        val jobs = o.optJSONArray("jobs") ?: JSONArray()
        for (i in 0 until jobs.length()) {
            val j = jobs.getJSONObject(i)
            // Missing id or name read as empty strings; pay, payMode and baseHours fall back to
            // 0.0, "shift" and 24.0.
            d.jobs.add(Job(j.optString("id"), j.optString("name"), colorOf(j.optString("color")),
                j.optDouble("pay", 0.0), j.optString("payMode", "shift"), j.optDouble("baseHours", 24.0)))
        }
        val pats = o.optJSONArray("patterns") ?: JSONArray()
        for (i in 0 until pats.length()) {
            val p = pats.getJSONObject(i)
            val days = ArrayList<Int>()
            val arr = p.optJSONArray("days") ?: JSONArray()
            // getInt throws on a non-numeric entry, which aborts the whole fromJson call; cloud 0
            // becomes 7 and 1..6 pass unchanged.
            for (k in 0 until arr.length()) days.add(nativeDay(arr.getInt(k)))
            val per = LinkedHashMap<Int, Pair<Int, Int>>()
            val po = p.optJSONObject("per")
            if (po != null) {
                val it = po.keys()
                while (it.hasNext()) {
                    // Non-numeric keys and non-object values are skipped; two keys that map to the
                    // same native day leave the later one.
                    val k = it.next(); val js = k.toIntOrNull() ?: continue
                    val s = po.optJSONObject(k) ?: continue
                    per[nativeDay(js)] = parseHour(s.optString("start")) to parseHour(s.optString("end"))
                }
            }
            // every: افتراضيه 1 ويُحصر في النطاق 1..3.
            // anchor: افتراضيه فارغ.
            // hours: يبقى null إن غاب المفتاح.
            d.patterns.add(Pattern(p.optString("id"), p.optString("job"), days.distinct().sorted(),
                parseHour(p.optString("start")), parseHour(p.optString("end")), per,
                p.optInt("every", 1).coerceIn(1, 3), p.optString("anchor", ""),
                if (p.has("hours")) p.optDouble("hours", 0.0) else null))
        }
        val over = o.optJSONObject("over") ?: JSONObject()
        val oi = over.keys()
        while (oi.hasNext()) {
            // Entries whose value is not a JSON object are dropped silently.
            val key = oi.next(); val v = over.optJSONObject(key) ?: continue
            // Mirrors toJson: the key always joins off, but an override list is stored only when
            // the shifts array is non-empty.
            if (v.optBoolean("off", false)) {
                d.off.add(key)
                val sh = v.optJSONArray("shifts")
                if (sh != null && sh.length() > 0) {
                    val wl = ArrayList<Shift>()
                    for (k in 0 until sh.length()) {
                        val s = sh.getJSONObject(k)
                        // pay اختياري: غيابه أو null يعني null
                        val sp = if (s.has("pay") && !s.isNull("pay")) s.optDouble("pay", 0.0) else null
                        wl.add(Shift(s.optString("job"), parseHour(s.optString("start")), parseHour(s.optString("end")), sp))
                    }
                    d.overrides[key] = wl
                }
            } else {
                val sh = v.optJSONArray("shifts") ?: JSONArray()
                val wl = ArrayList<Shift>()
                for (k in 0 until sh.length()) {
                    val s = sh.getJSONObject(k)
                    val sp = if (s.has("pay") && !s.isNull("pay")) s.optDouble("pay", 0.0) else null
                    wl.add(Shift(s.optString("job"), parseHour(s.optString("start")), parseHour(s.optString("end")), sp))
                }
                d.overrides[key] = wl
            }
        }
        val notes = o.optJSONObject("notes") ?: JSONObject()
        val ni = notes.keys()
        while (ni.hasNext()) { val k = ni.next(); d.notes[k] = notes.getString(k) }
        d.cur = o.optString("cur", "ج.م")
        // الهوية: skin إن وُجد، وإلا تُشتق من theme
        val sk = o.optString("skin", "")
        // A non-blank skin wins; otherwise only theme "dark" maps to a dark skin, and anything
        // else, including a missing theme, maps to the light one.
        d.skin = if (sk.isNotBlank()) sk else if (o.optString("theme", "auto") == "dark") "داكن" else "فاتح"
        // A missing meta object or updatedAt value reads as 0.
        d.updatedAt = o.optJSONObject("meta")?.optLong("updatedAt", 0L) ?: 0L
        return d
    }

    // 1..7 (أحد=7 بالأصلي) ↔ 0..6 (أحد=0 بالسحابي)
    fun jsDay(d: Int) = if (d == 7) 0 else d
    fun nativeDay(js: Int) = if (js == 0) 7 else js

    // الفحص الذاتي الصارم: يُرجع true فقط إن ذهب-عاد سليماً؛ أي فرق/عطب => false
    fun roundTripOk(
        jobs: List<Job>, patterns: List<Pattern>, overrides: Map<String, List<Shift>>,
        off: Set<String>, notes: Map<String, String>, cur: String, skin: String
    ): Boolean = try {
        // The timestamp is a fixed 1 because updatedAt is never compared.
        val back = fromJson(toJson(jobs, patterns, overrides, off, notes, cur, 1L, skin))
        // Size checks come first so the indexed lookups into back below stay in range.
        if (back.jobs.size != jobs.size || back.patterns.size != patterns.size) false
        else if (back.off.size != off.size) false
        else {
            // baseHours is not compared, and colors are compared through hex, so alpha is ignored.
            fun jobsMatch() = jobs.withIndex().all { (i, j) -> back.jobs[i].let { it.id == j.id && it.name == j.name && it.payMode == j.payMode && it.pay == j.pay && hex(it.color) == hex(j.color) } }
            fun patsMatch() = patterns.withIndex().all { (i, p) -> back.patterns[i].let {
                // Pattern ids and anchor are not compared; days are compared sorted because
                // fromJson returns them deduplicated and sorted.
                it.job == p.job && it.days.sorted() == p.days.sorted() && it.start == p.start && it.end == p.end && it.every == p.every && it.per == p.per && it.hours == p.hours } }
            // Each original key must come back with an equal-length list. An off key whose list is
            // empty fails here: toJson drops its shifts and fromJson stores no list, so the lookup
            // is null.
            fun overMatch() = overrides.all { (k, wl) -> back.overrides[k]?.let { b -> b.size == wl.size && b.indices.all { idx -> b[idx].job == wl[idx].job && b[idx].start == wl[idx].start && b[idx].end == wl[idx].end && b[idx].pay == wl[idx].pay } } == true }
            fun notesMatch() = notes.all { (k, v) -> back.notes[k] == v }
            // Only original entries are checked, so extra notes or override keys in back do not
            // cause a mismatch.
            jobsMatch() && patsMatch() && overMatch() && notesMatch() && back.skin == skin && back.cur == cur
        }
    } catch (_: Throwable) { false }
}
