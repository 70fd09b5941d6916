/*
 * Checks a JSON manifest for a newer build of this installed package, reports how many bytes the
 * update will fetch, obtains and SHA-256-verifies the APK (first trying a delta through
 * PatchUpdater, then a resumable whole-APK download), and commits it through a PackageInstaller
 * session. Background work runs on one shared single-thread executor, so checks, size lookups,
 * cache reads and downloads run one at a time in the order they were queued, and their results are
 * posted back through a main-looper Handler. The expected order is check, then download
 * (readyFileAsync and downloadSizeAsync are optional), then install, and openInstallSettings when
 * install reports "need_permission". The cache directory "updates" holds "app-<versionCode>.apk"
 * and ".part" files that download, readyFile and cleanStale share, and the "updater" preferences
 * keep the last patch-fallback note.
 */
package com.ixnetro.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * In-app self-updater.
 *
 * The app fetches a small JSON manifest, compares [Release.versionCode] with the installed code,
 * and — only when newer — downloads the APK (or rebuilds it from a published patch), verifies its
 * SHA-256, saves it under a private cache dir, and hands it to PackageInstaller.
 *
 * All network/install work runs on a background executor; UI callbacks are posted to the main
 * thread.
 */
object Updater {

    /** A released build. [changes] = human-readable "what's new" bullets from the manifest. */
    data class Release(
        val appId: String,
        val name: String,
        val pkg: String,
        val versionCode: Long,
        val versionName: String,
        val minSupported: Long,
        val size: Long,
        val sha256: String,
        val url: String,
        val changes: List<String>,
        /**
         * Binary-delta patches against earlier released builds, parsed from the optional
         * "patches" array; empty when none are published. [size] and [sha256] always describe the
         * whole APK, while [PatchSpec.sha256] describes the patch file itself.
         */
        val patches: List<PatchSpec> = emptyList(),
    )

    /** The build currently installed. */
    fun currentVersionCode(ctx: Context): Long =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode

    /**
     * A null platform versionName is returned as the empty string.
     */
    fun currentVersionName(ctx: Context): String =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    /** Fetch+parse the manifest off the main thread; callback on the main thread. When the entry
     *  for [appId] names a package, it must be the installed package, and its url must be an
     *  http(s) link. An update exists when the entry's version code is newer than installed.
     *  [onDone] receives the release AND, when none is available (or the check failed), a short
     *  machine-readable reason (offline / timeout / wrong_app / bad_url / http_404 / …); both are
     *  null when the app is already up to date. */
    fun check(ctx: Context, manifestUrl: String, appId: String,
              onDone: (Release?, reason: String?) -> Unit) {
        // Runs on the same single thread as downloads, so a check queued behind a long download
        // waits for it to finish.
        io.execute {
            var r: Release? = null
            var reason: String? = null
            try {
                val payload = fetch(manifestUrl)
                val rel = parseRelease(payload, appId)
                when {
                    // The package check runs only when the manifest names a package; an absent
                    // "package" field parses to "" and skips it.
                    rel.pkg.isNotEmpty() && rel.pkg != ctx.packageName -> reason = "wrong_app"
                    // The wrong_app and bad_url checks run before the version comparison, so a
                    // malformed entry is reported even when its version is not newer.
                    rel.url.isEmpty() || !rel.url.startsWith("http") -> reason = "bad_url"
                    // A missing "versionCode" parses to 0, which is never newer than an installed
                    // build, so it lands in the up-to-date branch.
                    rel.versionCode > currentVersionCode(ctx) -> r = rel
                    else -> reason = null   // genuinely up to date — not an error
                }
            } catch (e: Throwable) {
                // Failures from fetch and parseRelease both end here, so HTTP, size, JSON and
                // missing-entry errors all become short reason codes.
                reason = classify(e)
            }
            // At most one of r and reason is non-null; both are null only in the up-to-date
            // branch.
            main.post { onDone(r, reason) }
        }
    }

    /** Map a network/parse failure to a short code the UI turns into a useful sentence. */
    private fun classify(e: Throwable): String = when {
        // Branch order matters: FileNotFoundException is an IOException, so it must be tested
        // before the message-based IOException branches.
        e is SocketTimeoutException -> "timeout"
        e is UnknownHostException || e is ConnectException -> "offline"
        e is FileNotFoundException -> "http_404"
        // Passes fetch's status message through unchanged; for example, a 503 response becomes
        // "http_503".
        e is IOException && e.message?.startsWith("http_") == true -> e.message ?: "http_error"
        // An oversize manifest body is reported as "bad_manifest", not as its own code.
        e is IOException && e.message == "too_large" -> "bad_manifest"
        e is JSONException -> "bad_manifest"
        // Carries parseRelease's "bad_manifest" or "app_missing" and fetch's non-JSON
        // "bad_manifest" through as the reason.
        e is IllegalArgumentException -> e.message ?: "bad_manifest"
        else -> "offline"
    }

    /**
     * 128 KiB, which is 131072 bytes.
     */
    private const val maxManifestBytes = 128 * 1024
    private fun fetch(url: String, limit: Int = maxManifestBytes): String {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 5000; readTimeout = 5000; requestMethod = "GET"
            instanceFollowRedirects = true; useCaches = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-cache, no-store")
            setRequestProperty("Pragma", "no-cache")
        }
        try {
            val code = c.responseCode
            // Non-2xx statuses become an IOException whose message classify returns as the reason.
            if (code !in 200..299) throw IOException("http_$code")
            val bytes = c.inputStream.use { it.readBytes() }
            // The body is fully read before it is measured, so this check rejects an oversize
            // manifest rather than stopping its read.
            if (bytes.size > limit) throw IOException("too_large")
            val s = String(bytes, Charsets.UTF_8)
            // Leading whitespace is allowed, but anything else, such as an HTML page served with
            // status 200, is rejected before JSON parsing.
            if (!s.trimStart().startsWith("{")) throw IllegalArgumentException("bad_manifest")
            return s
        } finally { c.disconnect() }
    }

    /** Parse `{ "apps": { "<appId>": {…one release…} } }` using the platform JSON (no deps). */
    fun parseRelease(json: String, appId: String): Release {
        // Malformed JSON throws JSONException from the constructor; a missing "apps" object or app
        // entry throws IllegalArgumentException, which classify passes through by its message.
        val obj = (JSONObject(json).optJSONObject("apps") ?: throw IllegalArgumentException("bad_manifest"))
            .optJSONObject(appId)
            ?: throw IllegalArgumentException("app_missing")
        val changes = ArrayList<String>()
        obj.optJSONArray("changes")?.let { a ->
            for (i in 0 until a.length()) {
                // Entries are trimmed and blank ones are dropped, so ["  ", "Fix"] yields just
                // ["Fix"].
                val s = a.optString(i, "").trim(); if (s.isNotEmpty()) changes.add(s)
            }
        }
        // Optional binary-delta patches against earlier builds. Absent → empty (the safe default).
        val patches = ArrayList<PatchSpec>()
        obj.optJSONArray("patches")?.let { a ->
            for (i in 0 until a.length()) {
                // Non-object elements are skipped rather than failing the whole parse.
                val p = a.optJSONObject(i) ?: continue
                val from = p.optLong("from", 0L); val url = p.optString("url", "")
                // A patch is kept only with a positive "from" and a non-empty url; missing digests
                // become "" and a missing size becomes 0.
                if (from > 0L && url.isNotEmpty()) patches.add(PatchSpec(
                    from = from,
                    fromSha256 = p.optString("fromSha256", "").lowercase(),
                    url = url,
                    size = p.optLong("size", 0L),
                    sha256 = p.optString("sha256", "").lowercase()))
            }
        }
        // Absent fields fall back to "" or 0, and the sha256 is lowercased so it compares equal to
        // the lowercase hex that sha256(File) produces.
        return Release(
            appId = appId,
            name = obj.optString("name", appId),
            pkg = obj.optString("package", ""),
            versionCode = obj.optLong("versionCode", 0L),
            versionName = obj.optString("versionName", ""),
            minSupported = obj.optLong("minSupported", 0L),
            size = obj.optLong("size", 0L),
            sha256 = obj.optString("sha256", "").lowercase(),
            url = obj.optString("url", ""),
            changes = changes,
            patches = patches)
    }

    /** Bytes that will be fetched for [release] — the patch size when the installed APK chains
     *  to a published patch, else the full APK. Off the main thread; [onSize] on the main thread.
     *  With no patches (or on any error) this is exactly [Release.size]. */
    fun downloadSizeAsync(ctx: Context, release: Release, onSize: (Long) -> Unit) {
        io.execute {
            val size = try {
                // With no installed APK file or no published patches, the result is simply the
                // full release size.
                val installed = PatchUpdater.installedApk(ctx)
                if (installed != null && release.patches.isNotEmpty())
                    // PatchPlan.choose gets the installed version code, the installed APK's digest
                    // and the full size; a null choice means the full APK is what gets fetched.
                    PatchPlan.choose(currentVersionCode(ctx), PatchPlan.sha256Of(installed),
                        release.patches, release.size)?.size ?: release.size
                else release.size
            } catch (_: Throwable) { release.size }
            // Any exception during planning also reports release.size, so onSize is posted on
            // every path.
            main.post { onSize(size) }
        }
    }

    private const val PREFS = "updater"
    private const val KEY_PATCH_FAILURE = "patch_failure"
    private const val KEY_PATCH_FAILURE_AT = "patch_failure_at_ms"
    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Record why the patch path fell back ("not_tried" when no reason is known), tagged with the
     *  release's version code, plus the time. Best-effort; never throws. */
    private fun rememberPatchFailure(ctx: Context, release: Release, why: String?) {
        try {
            // Stored as "<why>@<versionCode>", for example "not_tried@42"; apply() writes
            // asynchronously.
            prefs(ctx).edit()
                .putString(KEY_PATCH_FAILURE, "${why ?: "not_tried"}@${release.versionCode}")
                .putLong(KEY_PATCH_FAILURE_AT, System.currentTimeMillis())
                .apply()
        } catch (_: Throwable) { /* tiny note only */ }
    }

    /** The last patch-fallback reason recorded by [download], or null when none was recorded. */
    fun patchFailure(ctx: Context): String? = try {
        // Returns the combined "reason@versionCode" string as stored, not the bare reason.
        prefs(ctx).getString(KEY_PATCH_FAILURE, null)
    } catch (_: Throwable) { null }

    // ── Verified one-shot cache ─────────────────────────────────────────────────────────────
    // Avoids re-downloading an APK that was already downloaded and verified (e.g. the user backed
    // out of install confirmation). Strict: we only honor a file whose hash matches the manifest
    // for that exact versionCode — otherwise we delete it.
    private const val CACHE_DIR = "updates"
    /**
     * One thread shared by check, downloadSizeAsync, readyFileAsync and download, so their tasks
     * never overlap.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Created lazily, on first post, from the main looper.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Calls mkdirs on every use and returns the File whether or not creation succeeded.
     */
    fun cacheDir(ctx: Context) = File(ctx.cacheDir, CACHE_DIR).apply { mkdirs() }
    /**
     * cleanStale relies on this naming scheme to recover the version code from a file name.
     */
    fun cachedFile(ctx: Context, versionCode: Long) = File(cacheDir(ctx), "app-$versionCode.apk")
    fun partFile(ctx: Context, versionCode: Long) = File(cacheDir(ctx), "app-$versionCode.apk.part")

    /** True only if [file] matches [size] (when positive) and the [sha256] digest (exact bytes). */
    fun matches(file: File, size: Long, sha256: String): Boolean {
        // The size check is skipped when size is 0 or negative; a missing digest always fails,
        // even if the size matches.
        if (!file.isFile) return false
        if (size > 0 && file.length() != size) return false
        if (sha256.isEmpty()) return false  // no digest published → never trust / replay
        // An unreadable file counts as a mismatch instead of propagating the IOException.
        return try { sha256(file) == sha256.lowercase() } catch (e: IOException) { false }
    }

    /** Return a VERIFIED cached file for this release if it exists; delete any stale/corrupt one. */
    fun readyFile(ctx: Context, release: Release): File? {
        val f = cachedFile(ctx, release.versionCode)
        if (matches(f, release.size, release.sha256)) return f
        // Deleting a mismatching file lets the next download write a fresh copy instead of
        // re-hashing the bad one.
        if (f.exists()) f.delete()
        return null
    }

    /** readyFile on a background executor → callback on main (does the file reads off the UI). */
    fun readyFileAsync(ctx: Context, release: Release, onReady: (File?) -> Unit) {
        io.execute {
            val f = readyFile(ctx, release)
            main.post { onReady(f) }
        }
    }

    /** Prune cached files for the installed or older versions, and files with unrecognised names. */
    fun cleanStale(ctx: Context) {
        // Anything at or below the installed version is already installed or older, so it is
        // deleted.
        val cur = currentVersionCode(ctx)
        cacheDir(ctx).listFiles()?.forEach { f ->
            val vc = f.name.removePrefix("app-").removeSuffix(".part").removeSuffix(".apk").toLongOrNull() ?: 0L
            if (vc <= cur) f.delete()
        }
    }

    /**
     * Download [release] to the private cache, resumably, and verify it. A verified cached copy or
     * an applicable patch is used first. [onProgress] receives 0–99 while downloading, then 100
     * once the file is verified and in place. A download that ends early keeps the partial file and
     * resumes via HTTP Range on the next attempt (at most 40 attempts); it gives up with
     * "no_progress" when repeated attempts gain nothing, and with the error after repeated request
     * failures. onDone(file, null) = ready & verified; (null, reason) = failed.
     */
    fun download(ctx: Context, release: Release, onProgress: (Int) -> Unit,
                 onPlan: (Long) -> Unit = {},
                 onDone: (File?, String?) -> Unit) {
        // onDone is posted once on every path: by each early return, or at the end of the task.
        io.execute {
            // Ensures the directory exists before the part and final files are opened.
            cacheDir(ctx)
            val part = partFile(ctx, release.versionCode)
            val out = cachedFile(ctx, release.versionCode)
            var reason: String? = null
            // Success is defined only by this flag; reason is consulted only when it stays false.
            var downloaded = false

            try {
                // Already have a verified copy on disk? Reuse it (no re-download) — the user can
                // proceed to install immediately. Still emit 100 so the UI advances to install.
                val ready: File? = readyFile(ctx, release)
                // A verified cached copy skips both the patch and network paths; return@execute
                // leaves the task without reaching the final onDone.
                if (ready != null) {
                    main.post { onProgress(100) }
                    main.post { onDone(ready, null) }
                    return@execute
                }

                // Prefer a binary delta when this install chains to a published patch: fetch the small
                // patch and rebuild the new APK on-device. Null (or any failure) → the whole-APK path
                // below downloads the full APK.
                val built = try {
                    // PatchUpdater's progress and plan callbacks run on the worker, so each is
                    // re-posted to the main thread.
                    PatchUpdater.tryPatch(ctx, release, { p -> main.post { onProgress(p) } },
                        { bytes -> main.post { onPlan(bytes) } })
                } catch (_: Throwable) { null }
                if (built != null) {
                    main.post { onProgress(100) }
                    main.post { onDone(built, null) }
                    return@execute
                }
                // Patch path fell back. Persist the reason (best-effort, never throws).
                // Null reason = no patch published.
                rememberPatchFailure(ctx, release, PatchUpdater.lastFailure)

                // No digest published → the bytes cannot be verified, so nothing is downloaded.
                if (release.sha256.isEmpty()) throw IOException("verify_failed")

                // Whole-APK progress denominator = the full APK the fallback downloads.
                main.post { onPlan(release.size) }
                // A full download whose digest mismatches is discarded; the third mismatch gives
                // up with "verify_failed".
                var hashRetries = 0
                // Shared count of failed requests and of attempts that gained no bytes.
                var failures = 0
                val maxGlitch = 5
                val maxNoProgress = 3

                // If all 40 attempts pass without a break, downloaded stays false and a null
                // reason becomes "verify_failed" below.
                for (attempt in 0 until 40) {
                    // Resume from the actual committed partial, and drop a partial that already
                    // holds the expected size or more, as a Range past its end is refused (416).
                    var existing = if (part.exists()) part.length() else 0L
                    // Example: size 1000 and a 1000- or 1200-byte partial → the partial is deleted
                    // and the download restarts from byte 0.
                    if (release.size > 0 && existing >= release.size) { part.delete(); existing = 0L }
                    val conn = (URL(release.url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 8000; readTimeout = 20000
                        instanceFollowRedirects = true
                        // A Range header is sent only when resuming, so a fresh attempt requests
                        // the whole file.
                        if (existing > 0) setRequestProperty("Range", "bytes=$existing-")
                    }
                    try {
                        val code = conn.responseCode
                        // A non-2xx status is thrown into this attempt's catch and counts toward
                        // maxGlitch.
                        if (code !in 200..299) throw IOException("http_$code")
                        val resumed = existing > 0 && code == 206
                        // A 200 reply to a Range request carries the whole body, so the partial is
                        // dropped and rewritten from 0 (append is false because resumed is false).
                        if (existing > 0 && !resumed) { part.delete() }   // server ignored Range
                        val startAt = if (resumed) existing else 0L
                        // With no manifest size, contentLength can be -1; a total of 0 or less
                        // simply suppresses progress posts.
                        val total = if (release.size > 0) release.size else conn.contentLength + startAt
                        var done = startAt
                        var lastPct = -1
                        conn.inputStream.use { input ->
                            FileOutputStream(part, resumed).use { os ->
                                val buf = ByteArray(64 * 1024)
                                while (true) {
                                    val r = input.read(buf); if (r <= 0) break
                                    os.write(buf, 0, r); done += r
                                    if (total > 0) {
                                        // Capped at 99 so 100 signals only a verified file; for
                                        // example, 512000 of 1024000 bytes → 50.
                                        val pct = ((done * 100) / total).toInt().coerceIn(0, 99)
                                        // Posts only when the percentage changes, which bounds
                                        // main-thread posts to about 100 per attempt.
                                        if (pct != lastPct) { lastPct = pct; main.post { onProgress(pct) } }
                                    }
                                }
                            }
                        }
                        // The file length on disk, not the byte counter, decides the next step.
                        val now = part.length()
                        if (release.size > 0 && now < release.size) {
                            // Stream ended early. Do NOT delete — resume on the next attempt. Only
                            // give up if several attempts gained nothing.
                            failures = if (now > startAt) 0 else failures + 1
                            // For example, three consecutive attempts that leave the partial no
                            // longer give up with "no_progress".
                            if (failures >= maxNoProgress) { reason = "no_progress"; break }
                            continue
                        }
                        if (release.size > 0 && now > release.size) {
                            // Thrown inside the attempt, so it counts as a request failure and the
                            // next attempt starts from an empty partial.
                            part.delete(); throw IOException("size_mismatch")
                        }
                        // Compared against the parsed lowercase digest; the earlier isEmpty check
                        // keeps this from matching against a missing digest.
                        if (sha256(part) != release.sha256) {
                            part.delete()   // bad bytes → never reuse; retry a limited number of times.
                            hashRetries++
                            if (hashRetries > 2) { reason = "verify_failed"; break }
                            continue
                        }
                        // The old target is removed first so renameTo does not depend on
                        // overwriting an existing file.
                        if (out.exists()) out.delete()
                        // A failed rename counts as a request failure and retries with the partial
                        // kept.
                        if (!part.renameTo(out)) throw IOException("rename_failed")
                        main.post { onProgress(100) }  // download + verify complete; install next
                        downloaded = true
                        break
                    } catch (e: IOException) {
                        // Request failed: keep the partial and retry, up to a bounded number of failures.
                        if (++failures >= maxGlitch) throw e
                    } finally { conn.disconnect() }
                }
            } catch (e: Throwable) {
                // IOExceptions supply their message (for example "http_503" or "verify_failed");
                // other failures, or IOExceptions with a null message, become "offline".
                reason = (e as? IOException)?.message ?: "offline"
            }

            val file = if (downloaded) out else null
            // Failures that never set a reason, such as running out of attempts, are reported as
            // "verify_failed".
            val why = if (downloaded) null else reason ?: "verify_failed"
            main.post { onDone(file, why) }
        }
    }

    /**
     * Streams the file in 64 KiB chunks and throws IOException if it cannot be read; matches turns
     * that into false.
     */
    fun sha256(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { ins ->
            val buf = ByteArray(64 * 1024)
            while (true) { val r = ins.read(buf); if (r <= 0) break; md.update(buf, 0, r) }
        }
        // Two lowercase hex digits per byte, so the result is always 64 characters long.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Hand [apk] to PackageInstaller. Returns null on success, or a reason code. If the
     * unknown-sources permission is missing, returns "need_permission" so the caller can route
     * the user to the settings toggle.
     */
    fun install(ctx: Context, apk: File): String? {
        // Checked before any session is created, so a missing permission leaves no session behind.
        if (!ctx.packageManager.canRequestPackageInstalls()) return "need_permission"
        val installer = ctx.packageManager.packageInstaller
        val sessionId: Int
        val session: PackageInstaller.Session
        try {
            // A failure to create or open the session returns "install_failed" before any bytes
            // are written.
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                .apply { setAppPackageName(ctx.packageName) }
            sessionId = installer.createSession(params)
            session = installer.openSession(sessionId)
        } catch (_: Throwable) { return "install_failed" }
        try {
            // The declared length lets the installer size the stream, and fsync flushes the bytes
            // before commit.
            session.openWrite("apk", 0, apk.length()).use { os ->
                apk.inputStream().use { it.copyTo(os) }
                session.fsync(os)
            }
            // Result intent is limited to this package explicitly.
            val intent = Intent(ACTION_INSTALL_RESULT).setPackage(ctx.packageName)
            // Using sessionId as the request code keeps each session's PendingIntent distinct;
            // FLAG_MUTABLE on API 31+ lets the installer add its status extras to the result
            // intent.
            val pi = PendingIntent.getBroadcast(
                ctx, sessionId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0))
            // Commit is asynchronous: a null return means the session was handed over, and the
            // outcome arrives later as an ACTION_INSTALL_RESULT broadcast.
            session.commit(pi.intentSender)
        } catch (_: Throwable) {
            // Best-effort cleanup of the unfinished session.
            try {
                // The inner finally closes the session even if abandon throws, and the outer catch
                // swallows errors from either call.
                try { session.abandon() } finally { session.close() }
            } catch (_: Throwable) { }
            return "install_failed"
        }
        return try {
            // The session is closed only after a successful commit; a failing close is reported as
            // "install_failed".
            session.close()
            null
        } catch (_: Throwable) { "install_failed" }
    }

    /**
     * The broadcast action of install's result intent; match on it to receive the session status.
     */
    const val ACTION_INSTALL_RESULT = "com.ixnetro.app.INSTALL_RESULT"

    /** Send the user to grant/renew per-source unknown-sources permission for this app. */
    fun openInstallSettings(ctx: Context) {
        // Opens this app's own unknown-sources toggle, passing the package name as a package: URI.
        try {
            ctx.startActivity(Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Throwable) {
            // Used when the per-app screen cannot be started; this call is not itself guarded.
            ctx.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
