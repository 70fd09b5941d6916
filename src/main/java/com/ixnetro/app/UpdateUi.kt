/*
 * Drives the in-app update flow on top of Updater: it decides when to check, offers a found
 * release in a dialog, downloads it with a progress dialog, and hands the file to the installer.
 * The pending release and the install state are kept in the "updater" preferences, so they survive
 * a restart of the process. checkOnLaunch, checkNow, rowTapped, resume and refreshSettingsRow are
 * the entry points; they all read the pending release and then either show a dialog or start a
 * fresh check. Each async callback first returns early if the activity is finishing or destroyed.
 */
package com.ixnetro.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Apart from readyShowing, all state lives in SharedPreferences, so calls from different
 * activities see the same pending release and install state.
 */
object UpdateUi {
    private const val PREFS = "updater"
    private const val KEY_LAST_CHECK = "last_check_ms"
    private const val KEY_PENDING = "pending_release"
    private const val KEY_INSTALL_STATE = "install_state"
    private const val KEY_INSTALL_AT = "install_launched_at_ms"
    /**
     * Throttles only the automatic check: a launch 30 s after the last check (30_000 < 60_000)
     * does nothing, while checkNow is never throttled.
     */
    private const val AUTO_INTERVAL_MS = 60_000L
    /**
     * The install state values are stored under KEY_INSTALL_STATE, and STATE_NONE is the default
     * when nothing has been written.
     */
    private const val STATE_NONE = 0
    private const val STATE_LAUNCHED = 1
    private const val STATE_NEED_PERMISSION = 2

    /**
     * Process-wide guard that stops a second ready dialog from stacking on top of an open one; it
     * is reset by that dialog's dismiss listener, or when its activity is destroyed.
     */
    private var readyShowing = false

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun checkOnLaunch(activity: Activity, manifestUrl: String, appId: String) {
        val last = prefs(activity).getLong(KEY_LAST_CHECK, 0L)
        if (System.currentTimeMillis() - last < AUTO_INTERVAL_MS) return
        // The timestamp is written before the delayed check runs, so a launch whose check is later
        // skipped still counts toward the interval.
        prefs(activity).edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()

        // The check waits 1500 ms and then re-checks the activity, because it may have been
        // finished or backgrounded in the meantime.
        activity.window.decorView.postDelayed({
            val lifecycle = (activity as? LifecycleOwner)?.lifecycle
            if (activity.isFinishing || activity.isDestroyed) return@postDelayed
            // Activities that are not a LifecycleOwner skip the RESUMED test and are gated only by
            // the finishing and destroyed checks.
            if (lifecycle != null && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@postDelayed
            runCheck(activity, manifestUrl, appId, silent = true)
        }, 1500)
    }

    fun checkNow(activity: Activity, manifestUrl: String, appId: String) {
        runCheck(activity, manifestUrl, appId, silent = false)
    }

    fun rowTapped(activity: Activity, manifestUrl: String, appId: String) {
        val pending = readPending(activity)
        // A pending release counts only if it is newer than the installed version code; otherwise
        // the row behaves like a manual check.
        if (pending != null && Updater.currentVersionCode(activity) < pending.versionCode) {
            Updater.readyFileAsync(activity, pending) { ready ->
                if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
                if (ready != null) {
                    clearInstallState(activity)
                    showReady(activity, ready, pending)
                } else {
                    // The saved release no longer has a usable file, so it is forgotten before a
                    // fresh manual check runs.
                    clearPending(activity)
                    checkNow(activity, manifestUrl, appId)
                }
            }
            return
        }
        checkNow(activity, manifestUrl, appId)
    }

    fun resume(activity: Activity, manifestUrl: String, appId: String) {
        // cleanStale runs before the pending release is read, on every resume.
        Updater.cleanStale(activity)
        val pending = readPending(activity) ?: run {
            clearInstallState(activity)
            return
        }
        // Once the installed version code reaches the pending one (for example, 42 installed and
        // 42 pending), the cached file and all update state are dropped.
        if (Updater.currentVersionCode(activity) >= pending.versionCode) {
            Updater.cachedFile(activity, pending.versionCode).delete()
            clearPending(activity)
            clearInstallState(activity)
            return
        }

        when (installState(activity)) {
            STATE_LAUNCHED -> {
                val launchedAt = prefs(activity).getLong(KEY_INSTALL_AT, 0L)
                // An install launched 40 s ago (40_000 < 90_000) is left alone, so the ready
                // dialog does not reappear while the installer is still in front.
                if (System.currentTimeMillis() - launchedAt < 90_000L) return
                clearInstallState(activity)
                Updater.readyFileAsync(activity, pending) { ready ->
                    if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
                    if (ready != null) showReady(activity, ready, pending)
                    else clearPending(activity)
                }
            }
            // On return from the install settings screen, the still-ready file is offered again
            // with no new download.
            STATE_NEED_PERMISSION -> {
                Updater.readyFileAsync(activity, pending) { ready ->
                    if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
                    if (ready != null) showReady(activity, ready, pending)
                    else clearPending(activity)
                }
            }
            else -> {
                Updater.readyFileAsync(activity, pending) { ready ->
                    if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
                    if (ready != null) showReady(activity, ready, pending)
                    else clearPending(activity)
                }
            }
        }
    }

    /**
     * Reports the row text through onText, either at once or later from the async callback, so the
     * caller must tolerate a delayed update.
     */
    fun refreshSettingsRow(activity: Activity, onText: (String) -> Unit) {
        val pending = readPending(activity)
        if (pending == null || Updater.currentVersionCode(activity) >= pending.versionCode) {
            onText(activity.getString(R.string.set_update_hint))
            return
        }
        Updater.readyFileAsync(activity, pending) { ready ->
            if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
            // رسالة الفشل بتظهر بس لو الفشل المسجّل تبع الإصدار المعلّق ده.
            val failure = Updater.patchFailure(activity)
                ?.takeIf { it.substringAfter('@', "").toLongOrNull() == pending.versionCode }
            // A ready file takes precedence over a recorded patch failure, which takes precedence
            // over the plain hint.
            val text = when {
                ready != null -> activity.getString(R.string.set_update_ready)
                failure != null -> "نزلت النسخة كاملة — التحديث السريع فشل " +
                    "(${failure.substringBefore('@')})"
                else -> activity.getString(R.string.set_update_hint)
            }
            onText(text)
        }
    }

    private fun runCheck(activity: Activity, manifestUrl: String, appId: String, silent: Boolean) {
        // A silent check is skipped while an install launch is marked, but a manual check clears
        // that mark and always proceeds.
        if (silent && installState(activity) == STATE_LAUNCHED) return
        if (!silent) clearInstallState(activity)

        Updater.check(activity, manifestUrl, appId) { release, error ->
            if (activity.isFinishing || activity.isDestroyed) return@check
            when {
                // Both branches save the release as pending. A ready file is shown only on a
                // manual check, but a release without a file is offered even on a silent one.
                release != null -> Updater.readyFileAsync(activity, release) { ready ->
                    if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
                    if (ready != null) {
                        savePending(activity, release)
                        if (!silent) showReady(activity, ready, release)
                    } else {
                        savePending(activity, release)
                        show(activity, release)
                    }
                }
                // No release and no error means the installed version is current; the toast is
                // only for manual checks.
                error == null -> { if (!silent) toast(activity, "أنت على أحدث نسخة") }
                !silent -> toast(activity, explain(error))
            }
        }
    }

    /**
     * من «فحص التحديث» اليدوي — لازم الرسالة تقول المشكلة فعلاً.
     */
    private fun explain(error: String) = when (error) {
        "offline", "timeout" -> "مفيش نت دلوقتي. جرّب تاني."
        "bad_manifest", "wrong_app", "bad_url", "app_missing" -> "ملف التحديثات مش مظبوط. قوللي وأنا أصلحه."
        else -> "مش قادر أشوف التحديث دلوقتي. جرّب تاني."
    }

    private fun show(activity: Activity, release: Updater.Release) {
        // A minSupported of 0 never forces. With 10 installed and minSupported 12, the dialog has
        // no "later" button and cannot be cancelled.
        val forced = release.minSupported > 0 &&
            Updater.currentVersionCode(activity) < release.minSupported
        // The dialog waits for downloadSizeAsync so its message can show the size that will
        // actually be fetched.
        Updater.downloadSizeAsync(activity, release) { downloadSize ->
            if (activity.isFinishing || activity.isDestroyed) return@downloadSizeAsync
            val builder = AlertDialog.Builder(activity)
                .setTitle("فيه تحديث جديد")
                .setMessage(changesText(activity, release, downloadBytes = downloadSize))
                .setPositiveButton("تحديث دلوقتي") { _, _ -> startDownload(activity, release) }
            if (!forced) builder.setNegativeButton("بعدين", null)
            builder.setCancelable(!forced)
            builder.show()
        }
    }

    private fun showReady(activity: Activity, file: File, release: Updater.Release) {
        // The flag is set before the dialog is built; if an exception occurred before show(), it
        // would stay true and block later ready dialogs.
        if (readyShowing) return
        readyShowing = true
        // An activity destroyed with the dialog open never runs its dismiss listener. A dismissed
        // dialog drops this observer, so its activity's later end can't clear another's guard.
        val lifecycle = (activity as? LifecycleOwner)?.lifecycle
        val onDestroy = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_DESTROY) readyShowing = false }
        lifecycle?.addObserver(onDestroy)
        val msg = buildString {
            append("نسخة ${release.versionName} اتنزلت واتأكدنا منها.\n\n")
            append("التحديث جاهز للتثبيت، ومش هينزل تاني.")
            append(changesText(activity, release, header = true))
        }
        AlertDialog.Builder(activity)
            .setTitle("التحديث جاهز للتثبيت")
            .setMessage(msg.trim())
            .setPositiveButton("ثبّت دلوقتي") { _, _ -> installNow(activity, file) }
            .setNegativeButton("بعدين", null)
            .setOnDismissListener { readyShowing = false; lifecycle?.removeObserver(onDestroy) }
            .show()
    }

    /**
     * With header true the version line and the full-size fallback are left out, because showReady
     * writes its own lead-in.
     */
    private fun changesText(
        activity: Activity,
        release: Updater.Release,
        header: Boolean = false,
        // لما تبقى موجودة: هي الحجم اللي هينزل فعلاً — مش الحجم الكامل.
        downloadBytes: Long = -1L,
    ): String {
        val sb = StringBuilder()
        if (!header) sb.append("نسخة ${release.versionName} نزلت.")
        if (release.changes.isNotEmpty()) {
            sb.append("\n\nالجديد فيها:\n")
            release.changes.forEach { sb.append("• ").append(it).append("\n") }
        }
        if (downloadBytes > 0) {
            sb.append("\n\nالحجم اللي هينزل: ").append(megabytes(downloadBytes)).append(" ميجا")
            // For example, a 3 MB download of a 20 MB release reads "3.0 instead of 20.0". When
            // the two are equal, only the download size is shown.
            if (release.size > downloadBytes) {
                sb.append(" بدل ").append(megabytes(release.size)).append(" ميجا")
            }
        } else if (!header && release.size > 0) {
            sb.append("\n\nالحجم الكامل: ").append(megabytes(release.size)).append(" ميجا")
        }
        // trim removes the leading blank lines when the text begins with the changes block.
        return sb.toString().trim()
    }

    /**
     * A file that is already ready is installed directly, so "update now" never downloads it
     * twice.
     */
    private fun startDownload(activity: Activity, release: Updater.Release) {
        Updater.readyFileAsync(activity, release) { ready ->
            if (activity.isFinishing || activity.isDestroyed) return@readyFileAsync
            if (ready != null) {
                savePending(activity, release)
                installNow(activity, ready)
            } else {
                downloadNow(activity, release)
            }
        }
    }

    private fun downloadNow(activity: Activity, release: Updater.Release) {
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
            .apply { max = 100; setPadding(48, 32, 48, 32) }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("بنزّل التحديث…")
            .setView(bar)
            .setNegativeButton("إخفاء", null)
            .create()
        dialog.show()

        // The two lambdas report percent progress to the bar and bytes received to the title. The
        // title update is skipped once the activity is finishing.
        Updater.download(
            activity, release,
            { bar.progress = it },
            { done ->
                if (!activity.isFinishing) {
                    dialog.setTitle("بنزّل التحديث… ${megabytes(done)} ميجا")
                }
            },
        ) { file, error ->
            if (!activity.isFinishing && !activity.isDestroyed) dialog.dismiss()
            if (file == null) {
                toast(activity, "معرفناش ننزّل التحديث. جرّب تاني بعدين.")
            } else {
                // The release is saved as pending only after a successful download, before
                // installNow records the launch. An activity gone meanwhile installs nothing; the
                // next resume offers the ready file.
                savePending(activity, release)
                if (activity.isFinishing || activity.isDestroyed) return@download
                installNow(activity, file)
            }
        }
    }

    private fun installNow(activity: Activity, file: File) {
        // The launch is marked before install is called, so a resume within 90 s does not re-offer
        // the update while the installer is running.
        markInstallLaunched(activity)
        val err = Updater.install(activity, file)
        if (err != null) {
            // Only "need_permission" keeps the update in flight. Any other error clears the state,
            // so the next check or resume can offer the update again.
            if (err == "need_permission") {
                markInstallState(activity, STATE_NEED_PERMISSION)
                askPermission(activity)
            } else {
                clearInstallState(activity)
                toast(activity, "التثبيت مش ماشي. جرّب تاني.")
            }
        }
    }

    private fun askPermission(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("محتاج إذن منك")
            .setMessage(
                "علشان التطبيق يثبّت التحديث، لازم تسمح له بالتثبيت من الإعدادات. " +
                "هفتحلك الإعدادات دلوقتي، فعّل الخيار وارجع — هتلاقي التحديث جاهز على طول، " +
                "مش هينزل تاني."
            )
            .setPositiveButton("افتح الإعدادات") { _, _ -> Updater.openInstallSettings(activity) }
            .setNegativeButton("بعدين", null)
            .show()
    }

    private fun installState(ctx: Context) = prefs(ctx).getInt(KEY_INSTALL_STATE, STATE_NONE)

    /**
     * The timestamp is written for every state, including STATE_NONE, and only resume's 90 s
     * window reads it.
     */
    private fun markInstallState(ctx: Context, state: Int) {
        prefs(ctx).edit()
            .putInt(KEY_INSTALL_STATE, state)
            .putLong(KEY_INSTALL_AT, System.currentTimeMillis())
            .apply()
    }

    private fun markInstallLaunched(ctx: Context) = markInstallState(ctx, STATE_LAUNCHED)

    internal fun clearInstallState(ctx: Context) = markInstallState(ctx, STATE_NONE)

    /** the install attempt failed — clear the install state so the update is offered again */
    fun installFailed(ctx: Context) = clearInstallState(ctx)

    /**
     * Writes every Release field as JSON, so readPending can rebuild the same release after a
     * restart.
     */
    private fun savePending(ctx: Context, release: Updater.Release) {
        val obj = JSONObject()
            .put("appId", release.appId)
            .put("name", release.name)
            .put("pkg", release.pkg)
            .put("versionCode", release.versionCode)
            .put("versionName", release.versionName)
            .put("minSupported", release.minSupported)
            .put("size", release.size)
            .put("sha256", release.sha256)
            .put("url", release.url)
            .put("changes", JSONArray().apply { release.changes.forEach { put(it) } })
        prefs(ctx).edit().putString(KEY_PENDING, obj.toString()).apply()
    }

    private fun readPending(ctx: Context): Updater.Release? {
        val raw = prefs(ctx).getString(KEY_PENDING, null) ?: return null
        // Malformed JSON makes runCatching return null, so a corrupt entry behaves as if no update
        // were pending.
        return runCatching {
            val obj = JSONObject(raw)
            val changes = mutableListOf<String>()
            obj.optJSONArray("changes")?.let { arr ->
                for (i in 0 until arr.length()) {
                    // Blank or whitespace-only change lines are dropped and the rest are trimmed.
                    val line = arr.optString(i).trim()
                    if (line.isNotEmpty()) changes.add(line)
                }
            }
            // A missing versionCode reads as 0 and a missing sha256 as "", and the takeIf after
            // this block turns either case into null.
            Updater.Release(
                appId = obj.optString("appId"),
                name = obj.optString("name"),
                pkg = obj.optString("pkg"),
                versionCode = obj.optLong("versionCode"),
                versionName = obj.optString("versionName"),
                minSupported = obj.optLong("minSupported"),
                size = obj.optLong("size"),
                sha256 = obj.optString("sha256").lowercase(),
                url = obj.optString("url"),
                changes = changes,
            )
        }.getOrNull()?.takeIf { it.versionCode > 0 && it.sha256.isNotEmpty() }
    }

    /**
     * Only the pending release is removed; the install state and the last-check time are kept.
     */
    private fun clearPending(ctx: Context) = prefs(ctx).edit().remove(KEY_PENDING).apply()

    private fun toast(activity: Activity, text: String) =
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()

    /**
     * 5_242_880 bytes gives "5.0" and zero or less gives "?". Formatting uses the default locale,
     * so the decimal separator can vary.
     */
    private fun megabytes(bytes: Long): String =
        if (bytes <= 0) "?" else "%.1f".format(bytes / 1_048_576.0)
}
