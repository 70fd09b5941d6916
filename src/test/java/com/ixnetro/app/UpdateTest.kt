/*
 * Tests the update path against a release server run as a child process. It covers rebuilding the
 * release APK from a patch and refusing a wrong hash or an unmatched base. It also covers finding
 * and installing a release from settings, fetching again a full-size partial download, and
 * offering a finished download on a later activity.
 */
package com.ixnetro.app

import android.app.AlertDialog
import android.content.DialogInterface
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var server: Process
    private val folder = Files.createTempDirectory("update").toFile()
    private val base = File(folder, "base.apk")
    private val new = File(folder, "new.apk")
    private lateinit var manifest: String

    // The installed build is the app's resource package; the release changes some bytes and adds some.
    @Before
    fun startTheStubReleaseServer() {
        // target/app.ap_ must exist and be longer than 1400 bytes, or the byte changes below fail.
        val old = File("target/app.ap_").readBytes()
        base.writeBytes(old)
        // Adding 7 wraps within the byte range, so for example 127 becomes -122, and every changed
        // byte differs from the old one.
        new.writeBytes(old.copyOf().also { for (i in 1000 until 1400) it[i] = (it[i] + 7).toByte() } + "build 45".toByteArray())
        server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/update/UpdateServer.java", "0", folder.path, "45", "44")
            .redirectErrorStream(true).start()
        // Port 0 lets the server pick a free port, and its first output line names that port.
        // readLine blocks until that line appears.
        val port = server.inputStream.bufferedReader().readLine().substringAfter("update stub on ")
        manifest = "http://127.0.0.1:$port/manifest.json"
    }

    @After
    fun stop() { server.destroy(); folder.deleteRecursively(); System.clearProperty("ixnetro.update") }

    private fun release() = Updater.parseRelease(URL(manifest).readText(), "com.ixnetro.app")

    private fun patch(installed: File, r: Updater.Release) = File(folder, "out.apk").let { out ->
        PatchUpdater.runPatch(installed, 44, r, Files.createTempDirectory("work").toFile(), out, { true })
    }

    @Test
    fun aRealBsdiffPatchRebuildsTheReleaseApk() {
        val out = patch(base, release())!!
        assertArrayEquals(new.readBytes(), out.readBytes())
    }

    @Test
    fun aWrongSha256OrAnotherBaseIsRefused() {
        assertNull(patch(base, release().copy(sha256 = "0".repeat(64))))
        assertEquals("output_verify", PatchUpdater.lastFailure)
        assertNull(patch(new, release()))
        assertEquals("no_matching_patch", PatchUpdater.lastFailure)
    }

    private fun latest(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    // Starts the app and taps the settings row until the release is offered.
    private fun offered(): Pair<MainActivity, AlertDialog> {
        val a = Ui.start()
        // The property is set before the settings row is tapped, and cleared in @After so it
        // doesn't carry into other tests.
        System.setProperty("ixnetro.update", manifest)
        Ui.click(a, "الإعدادات")
        Ui.click(a, a.getString(R.string.set_update_hint))
        // Polls up to 50 times at 200 ms, about 10 seconds, for the offer dialog to appear.
        repeat(50) { if (latest() == null) Ui.idle(200) }
        assertEquals("فيه تحديث جديد", shadowOf(latest()).title)
        return a to latest()!!
    }

    @Test
    fun theSettingsRowFindsTheReleaseDownloadsAndInstallsIt() {
        val (a, offer) = offered()
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(50) { if (latest() === offer) Ui.idle(200) }
        // downloaded and verified, it goes to the installer, which asks for the install permission here
        assertEquals("محتاج إذن منك", shadowOf(latest()).title)
        assertArrayEquals(new.readBytes(), Updater.cachedFile(a, 45).readBytes())
    }

    // A process that died between writing the last byte and renaming leaves a full-size partial.
    @Test
    fun aFullSizePartialIsFetchedAgainNotResumedPastItsEnd() {
        val ctx = RuntimeEnvironment.getApplication()
        Updater.partFile(ctx, 45).writeBytes(new.readBytes())
        var done: File? = null
        // An empty patch list leaves no patch to apply, so the full file is fetched, and the
        // callback records the finished file.
        Updater.download(ctx, release().copy(patches = emptyList()), {}) { f, _ -> done = f }
        repeat(50) { if (done == null) Ui.idle(200) }
        assertArrayEquals(new.readBytes(), done!!.readBytes())
    }

    @Test
    fun aDownloadThatOutlivesItsActivityIsOfferedReadyOnTheNextAndAfterARotationToo() {
        offered().second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls for about 1.6 seconds, 100 frames of 16 ms, for the progress dialog, so that the
        // next start happens mid-download.
        repeat(100) { if (shadowOf(latest()).title?.startsWith("بنزّل التحديث") != true) Ui.idle(16) }
        // the activity goes while the download runs: the installer is not started for it
        Ui.start()
        repeat(50) { if (shadowOf(latest()).title != "التحديث جاهز للتثبيت") Ui.idle(200) }
        assertTrue(ShadowDialog.getShownDialogs().none { (it as? AlertDialog)?.let(::shadowOf)?.title == "محتاج إذن منك" })
        // destroyed with the ready dialog open, the next activity shows it again
        val ready = latest()
        Ui.start()
        repeat(50) { if (latest() === ready) Ui.idle(200) }
        // The dialog shown again must be a new instance, made by the new activity.
        assertNotSame(ready, latest())
        assertEquals("التحديث جاهز للتثبيت", shadowOf(latest()).title)
    }
}
