/*
 * Rebuilds a full APK for a newer release by downloading a binary patch and applying it to the APK
 * this app runs from. tryPatch gathers the device paths and a signer check from the Context and
 * Updater, then hands them to runPatch. runPatch hashes the installed APK, picks a patch with
 * PatchPlan.choose, downloads it with retries, applies BsPatch into a temp file, checks its size,
 * hash and signers, and renames it into place. Each failure returns null and writes a short reason
 * code to lastFailure, which tryPatch clears at the start.
 */
package com.ixnetro.app

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Applies a published binary patch to the installed APK and returns a full,
 * ready-to-install APK built on this device, so an update downloads only the delta.
 *
 * Every failure path returns null with [lastFailure] set to the reason.
 */
object PatchUpdater {

    /**
     * Tries per patch: a run that fails every time waits 800 ms, then 1600 ms, 2.4 s in total,
     * with no pause after the third try.
     */
    private const val PATCH_ATTEMPTS = 3
    // Hard ceiling so a bogus/hostile patch can never fill the disk.
    private const val MAX_PATCH_BYTES: Long = 40L * 1024 * 1024

    /** Reason the last [tryPatch] returned null (null after success). */
    @Volatile
    var lastFailure: String? = null
        private set

    /**
     * Lets each failure point set the reason and return null in one expression.
     */
    private fun fail(why: String): File? { lastFailure = why; return null }

    /** Thin wrapper: resolves real app paths and delegates the whole pipeline to
     *  [runPatch]. Never throws. */
    fun tryPatch(
        ctx: Context,
        release: Updater.Release,
        onProgress: (Int) -> Unit = {},
        onPlan: (Long) -> Unit = {},
    ): File? {
        // Cleared first so a reason left by an earlier call is not reported after this call
        // succeeds.
        lastFailure = null
        if (release.patches.isEmpty()) return fail("no_patches")
        // Anything thrown while resolving paths or inside runPatch becomes "exception_" plus the
        // exception's simple class name.
        return runCatching {
            runPatch(
                installed = installedApk(ctx),
                installedVersionCode = Updater.currentVersionCode(ctx),
                release = release,
                workDir = Updater.cacheDir(ctx),
                finalFile = Updater.cachedFile(ctx, release.versionCode),
                signerOk = { f -> signerMatches(ctx, f, release.versionCode) },
                onProgress = onProgress,
                onPlan = onPlan,
            )
        }.getOrElse { fail("exception_${it.javaClass.simpleName}") }
    }

    /**
     * Pipeline with every environment effect injected (paths, signer probe,
     * callbacks). Returns a verified full APK at [finalFile], or null on any
     * failure with [lastFailure] set to why.
     *
     * @param installed     the signed base APK this device runs (null ⇒ unknown)
     * @param installedVersionCode running version in effect
     */
    internal fun runPatch(
        installed: File?,
        installedVersionCode: Long,
        release: Updater.Release,
        workDir: File,
        finalFile: File,
        signerOk: (File) -> Boolean,
        onProgress: (Int) -> Unit = {},
        onPlan: (Long) -> Unit = {},
    ): File? {
        // Checked again because runPatch can be called directly with injected values, without
        // going through tryPatch.
        if (release.patches.isEmpty()) return fail("no_patches")
        return try {
            if (installed == null) return fail("no_installed_apk")
            // This hash, together with the running version code and release.size, lets
            // PatchPlan.choose select a patch made for this exact base APK.
            val baseSha = PatchPlan.sha256Of(installed)
            val spec = PatchPlan.choose(installedVersionCode, baseSha, release.patches, release.size)
                ?: return fail("no_matching_patch")
            onPlan(spec.size)
            val patch = File(workDir, "patch-${release.versionCode}.bsdz")
            // Set only once the temp path is known, so the finally block can remove a partial
            // output.
            var finalTmp: File? = null
            try {
                if (!downloadWithRetry(spec, patch, onProgress)) return fail("patch_download")
                val tmp = File(workDir, "app-${release.versionCode}.apk.tmp")
                finalTmp = tmp
                // Clears output left by an earlier run so BsPatch writes into an empty path.
                if (tmp.exists()) tmp.delete()
                BsPatch.apply(installed, patch, tmp)
                // The rebuilt APK must match the release's published size and SHA-256, otherwise
                // the base or the patch was not the one the plan expected.
                if (!PatchPlan.verify(tmp, release.size, release.sha256)) {
                    patch.delete(); tmp.delete(); return fail("output_verify")
                }
                // The signer probe runs only on output that has already matched the release hash.
                if (!signerOk(tmp)) { patch.delete(); tmp.delete(); return fail("signer_mismatch") }
                // Any earlier copy at finalFile is removed before the verified temp file is moved
                // into its place.
                if (finalFile.exists()) finalFile.delete()
                if (!tmp.renameTo(finalFile)) { patch.delete(); tmp.delete(); return fail("rename_failed") }
                patch.delete()
                if (tmp.exists()) tmp.delete()
                return finalFile
            } catch (t: Throwable) {
                return fail("apply_failed_${t.javaClass.simpleName}")
            } finally {
                patch.delete()
                finalTmp?.let { if (it.exists()) it.delete() }
            }
        } catch (t: Throwable) {
            fail("apply_failed_${t.javaClass.simpleName}")
        }
    }

    /** Download with linear backoff; true only once a fully-verified
     *  patch file exists at [dest]. Honors interruption while waiting. */
    private fun downloadWithRetry(spec: PatchSpec, dest: File, onProgress: (Int) -> Unit): Boolean {
        for (attempt in 1..PATCH_ATTEMPTS) {
            try {
                // Each attempt starts from an empty file, so bytes from a failed attempt are never
                // verified as if complete.
                if (dest.exists()) dest.delete()
                download(spec, dest, onProgress)
                // A download that ends without throwing but fails this check is retried just like
                // one that threw.
                if (PatchPlan.verify(dest, spec.size, spec.sha256)) return true
            } catch (_: Throwable) {
                // swallowed: verdict is "did the patch file verify", and retry
            }
            if (attempt < PATCH_ATTEMPTS) {
                // On interrupt the flag is restored for callers and the loop stops at once, so
                // runPatch reports patch_download.
                try { Thread.sleep(800L * attempt) } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt(); return false
                }
            }
        }
        return false
    }

    /** The signed APK this app is currently running from, or null. */
    internal fun installedApk(ctx: Context): File? {
        // Any exception reading applicationInfo is treated as having no APK.
        val src = runCatching { ctx.applicationInfo?.sourceDir }.getOrNull() ?: return null
        val f = File(src)
        // A missing, unreadable or empty file yields null, which runPatch reports as
        // no_installed_apk.
        return if (f.isFile && f.canRead() && f.length() > 0L) f else null
    }

    private fun download(spec: PatchSpec, dest: File, onProgress: (Int) -> Unit) {
        val url = URL(spec.url)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 20000
            instanceFollowRedirects = true
            setRequestProperty("Accept", "application/octet-stream")
        }
        try {
            val code = conn.responseCode
            // For example, a 404 throws IOException "http_404", which downloadWithRetry catches
            // before retrying.
            if (code !in 200..299) throw IOException("http_$code")
            // The spec's size wins. Without it the server's Content-Length is used, which is -1
            // when unknown, and then no progress is reported.
            val total = if (spec.size > 0) spec.size else conn.contentLength.toLong()
            if (total > MAX_PATCH_BYTES) throw IOException("too_large")
            var read = 0L
            conn.inputStream.use { inp ->
                FileOutputStream(dest).use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = inp.read(buf)
                        if (n <= 0) break
                        out.write(buf, 0, n)
                        read += n
                        // For example, 5,000,000 of 10,000,000 bytes gives 50. The value is capped
                        // at 99, so this method never reports 100.
                        if (total > 0) onProgress(((read * 100) / total).toInt().coerceIn(0, 99))
                    }
                }
            }
            // With a known size, a stream that ends early throws "short" and the attempt fails.
            if (spec.size > 0 && dest.length() != spec.size) throw IOException("short")
        } finally {
            conn.disconnect()
        }
    }

    /** Signer gate. A patched APK is only accepted if its package name and
     *  version match and its set of signer SHA-256s equals the currently
     *  installed app's. Any ambiguity → false. */
    private fun signerMatches(ctx: Context, apk: File, expectedVersionCode: Long): Boolean { return try {
        val pm = ctx.packageManager
        val candInfo = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
            ?: return false
        if (candInfo.packageName != ctx.packageName) return false
        val candVc = candInfo.longVersionCode
        // A version code of 0 or less skips this check. Otherwise, expecting 42 and reading 41
        // rejects the APK.
        if (expectedVersionCode > 0 && candVc != expectedVersionCode) return false
        val cand = signerHashes(candInfo) ?: return false
        val running = pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val installed = signerHashes(running) ?: return false
        // Both lists are sorted hex hashes, so equal lists mean the same certificates whatever
        // their order. An empty set never matches.
        cand.isNotEmpty() && cand == installed
    } catch (_: Throwable) {
        false
    } }

    private fun signerHashes(info: PackageInfo): List<String>? {
        val sig = info.signingInfo ?: return null
        // Several signers: the current signer set is used. One signer: the whole rotation history
        // is used.
        val arr = (if (sig.hasMultipleSigners()) sig.apkContentsSigners else sig.signingCertificateHistory)
            ?: return null
        if (arr.isEmpty()) return null
        // One digest instance is reused and reset before each certificate.
        val md = MessageDigest.getInstance("SHA-256")
        // Each certificate's encoded bytes become a lowercase hex SHA-256, and sorting makes the
        // comparison independent of order.
        return arr.map { md.reset(); md.digest(it.toByteArray()).joinToString("") { b -> "%02x".format(b) } }.sorted()
    }
}
