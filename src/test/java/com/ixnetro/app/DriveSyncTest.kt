package com.ixnetro.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SignInStandIn.Credentials::class, SignInStandIn.Authorization::class],
    instrumentedPackages = ["androidx.credentials", "com.google.android.gms.auth.api.identity"])
class DriveSyncTest {
    private lateinit var server: Process
    private val folder = Files.createTempDirectory("drive").toFile()

    @Before
    fun startTheStubDrive() {
        server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/drive/DriveServer.java", "0",
            SignInStandIn.TOKEN, folder.path).redirectErrorStream(true).start()
        val port = server.inputStream.bufferedReader().readLine().substringAfter("drive stub on ")
        System.setProperty("ixnetro.drive", "http://127.0.0.1:$port")
    }

    @After
    fun stop() { server.destroy(); folder.deleteRecursively(); System.clearProperty("ixnetro.drive") }

    private fun signInAndWait(a: MainActivity, done: () -> Boolean) {
        Ui.click(a, "الإعدادات")
        Ui.click(a, "اربط جوجل درايف")
        repeat(50) { if (!done()) Ui.idle(200) }
        assertTrue(Ui.texts(a).toString(), done())
    }

    @Test
    fun dataPushedToDriveIsPulledIntoAFreshInstall() {
        Ui.seed {
            jobs.add(Ui.factory)
            patterns.add(Pattern("p1", "j1", listOf(1, 3), 480, 960))
        }
        val a = Ui.start()
        signInAndWait(a) { folder.list()!!.any { !it.endsWith(".name") && File(folder, it).readText().contains("مصنع") } }
        assertTrue(Ui.has(a, "متوصل: ${SignInStandIn.ACCOUNT}"))

        // a fresh install: no data, no settings
        val app = RuntimeEnvironment.getApplication()
        File(app.applicationInfo.dataDir, "shared_prefs").list()?.forEach {
            app.getSharedPreferences(it.removeSuffix(".xml"), 0).edit().clear().commit()
        }
        app.filesDir.deleteRecursively()
        val b = Ui.start()
        assertTrue(Store(b).load().jobs.isEmpty())
        signInAndWait(b) { Store(b).load().jobs.isNotEmpty() }
        val d = Store(b).load()
        assertEquals(listOf("مصنع", listOf(1, 3)), listOf(d.jobs.single().name, d.patterns.single().days))
        Ui.click(b, "التقويم")
        assertTrue(Ui.has(b, "مصنع"))
    }
}
