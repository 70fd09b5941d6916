/*
 * Test helper: reads and drives the Compose tree of a Robolectric activity through its semantics.
 */
package com.ixnetro.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

object Ui {
    // Frame by frame and in real time too, as the splash's timing reads both clocks.
    fun idle(ms: Long = 300) = repeat((ms / 16).toInt()) { Thread.sleep(16); ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }

    private fun roots(v: View): List<ViewRootForTest> = when {
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }

    // Every node of every Compose root (dialogs sit in windows of their own, so those are searched too).
    fun nodes(a: Activity): List<SemanticsNode> {
        val wm = android.view.WindowManagerGlobal.getInstance()
        val views = listOf(a.window.decorView) + wm.viewRootNames.map { wm.getRootView(it) }.filter { it !== a.window.decorView }
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        views.flatMap(::roots).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun textOf(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") { it.text }

    fun texts(a: Activity): List<String> = nodes(a).map(::textOf).filter { it.isNotEmpty() }

    fun has(a: Activity, text: String) = texts(a).any { text in it }

    // Clicks the nearest clickable node that holds the text (the last one when several do).
    fun click(a: Activity, text: String) {
        val all = nodes(a)
        var n: SemanticsNode? = all.lastOrNull { textOf(it) == text } ?: all.last { textOf(it).contains(text) }
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        checkNotNull(n) { "nothing clickable holds $text" }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // The buttons of the topmost window (a dialog's action row), in order.
    fun buttons(a: Activity): List<SemanticsNode> {
        val wm = android.view.WindowManagerGlobal.getInstance()
        val top = roots(wm.getRootView(wm.viewRootNames.last())).single()
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { if (n.config.getOrNull(SemanticsProperties.Role) == Role.Button) out += n; n.children.forEach(::walk) }
        walk(top.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    fun press(a: Activity, i: Int) { buttons(a)[i].config[SemanticsActions.OnClick].action!!.invoke(); idle() }

    // Clicks the n-th button after the node that holds the text.
    fun clickAfter(a: Activity, text: String, n: Int = 0) {
        val all = nodes(a)
        all.drop(all.indexOfLast { textOf(it).contains(text) } + 1).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }[n]
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // Answers the document picker that the app opened with the given uri.
    fun pick(a: Activity, uri: android.net.Uri) {
        val asked = org.robolectric.Shadows.shadowOf(a).nextStartedActivityForResult
        org.robolectric.Shadows.shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, android.content.Intent().setData(uri))
        idle()
    }

    // Types into the last text field on screen.
    fun typeLast(a: Activity, value: String) {
        nodes(a).last { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    // Launches the app as Android does and closes the what's-new note.
    private var running: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    fun start(): MainActivity {
        // the activity left by the same test goes, as when the app is closed and opened again
        running?.takeIf { it.get().application === org.robolectric.RuntimeEnvironment.getApplication() }?.pause()?.stop()?.destroy()
        running = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = running!!.get()
        idle(1600)
        if (has(a, "الجديد في")) press(a, 0)
        return a
    }

    // The job most tests seed: paid by the shift, 100 for 8 hours.
    val factory = Job("j1", "مصنع", 0xFF2F6F5E, 100.0, "shift", 8.0)

    // Saves data through Store before the app starts.
    fun seed(fill: AppData.() -> Unit) {
        val s = Store(org.robolectric.RuntimeEnvironment.getApplication())
        s.save(s.load().apply(fill))
    }

    // Types into the text field whose label is the text.
    fun type(a: Activity, label: String, value: String) {
        var n: SemanticsNode? = nodes(a).last { textOf(it) == label }
        while (n != null && n.config.getOrNull(SemanticsActions.SetText) == null) n = n.parent
        checkNotNull(n) { "no field for $label" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }
}
