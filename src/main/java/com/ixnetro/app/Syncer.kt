/*
 * Runs one Drive sync: reads the remote file, derives emptiness and timestamps for planSync, then
 * returns pulled data for the caller to apply or uploads local state; any failure becomes a
 * message instead of an exception.
 */
package com.ixnetro.app

import android.content.Context
import android.util.Log

object Syncer {
    /**
     * يعمل مزامنة كاملة — يرجع مخرجات + (لو نسخت) البيانات الجديدة اللي لازم تتطبّق.
     */
    fun run(
        ctx: Context,
        token: String,
        jobs: List<Job>,
        patterns: List<Pattern>,
        overrides: Map<String, List<Shift>>,
        off: Set<String>,
        notes: Map<String, String>,
        cur: String,
        localUpdatedAt: Long,
        skin: String,
        lastSyncAt: Long = 0L
    ): Pair<SyncOutcome, AppData?> {
        return try {
            val fileId = Drive.findId(token)
            val remote = if (fileId != null) Drive.read(token, fileId) else null
            // Missing meta or updatedAt reads as 0, which counts as unchanged whenever lastSyncAt
            // is 0 or more.
            val remoteMetaAt = remote?.optJSONObject("meta")?.optLong("updatedAt", 0L) ?: 0L
            // Jobs and notes alone never count as data; remotely only patterns and over are
            // checked.
            val localHasData = patterns.isNotEmpty() || overrides.isNotEmpty() || off.isNotEmpty()
            val remoteHasData = remote != null && ((remote.optJSONArray("patterns")?.length() ?: 0) > 0
                || (remote.optJSONObject("over")?.length() ?: 0) > 0)
            val plan = planSync(remoteExists = remote != null, remoteAt = remoteMetaAt,
                remoteHasData = remoteHasData, localAt = localUpdatedAt,
                localHasData = localHasData, lastSyncAt = lastSyncAt)
            if (plan.nothing) return SyncOutcome(false, false, remoteMetaAt, plan.reason) to null
            if (plan.pull) {
                if (remote == null)
                    return SyncOutcome(false, false, remoteMetaAt, "مفيش نسخة على الدرايف") to null
                // Pulled data is only returned, not applied here, and Drive is not written on this
                // path.
                val pulled: AppData = WebShape.fromJson(remote)
                SyncOutcome(true, false, remoteMetaAt, "اتزامن: ${plan.reason}") to pulled
            } else {
                // رفع: قبل الكتابة نتحقّق إن الصيغة ذهاب-وإياب مطابقة (سلامة)
                if (!WebShape.roundTripOk(jobs, patterns, overrides, off, notes, cur, skin))
                    return SyncOutcome(false, false, remoteMetaAt,
                        "وقفت الكتابة: صيغة البيانات مش متطابقة") to null
                // nowAt goes into toJson and comes back as remoteUpdatedAt, so one stamp describes
                // the uploaded file.
                val nowAt = System.currentTimeMillis()
                val text = WebShape.toJson(jobs, patterns, overrides, off, notes, cur, nowAt, skin).toString()
                Drive.write(token, fileId, text)
                SyncOutcome(false, true, nowAt, "اتزامن: ${plan.reason}") to null
            }
        } catch (e: Throwable) {
            // ما نرميش التطبيق — نرجع رسالة واضحة
            Log.w("ixnetro", "sync failed", e)
            // Catching Throwable turns every failure into remoteUpdatedAt 0 with at most 60
            // characters of the error text.
            SyncOutcome(false, false, 0, "المزامنة مش شغالة: ${(e.message ?: "خطأ").take(60)}") to null
        }
    }
}
