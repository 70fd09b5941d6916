/*
 * Bundles every argument of the main screen so that the screen can be called again later through a
 * plain function object of type (Composer?, Int) -> Unit, the shape Compose uses for restart
 * blocks. Each call hands the stored values to restartMainScreen, with the two call arguments
 * added at the end.
 */
package com.ixnetro.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import java.time.YearMonth

/**
 * All 38 constructor values are vals fixed at construction, so every later call reuses the same
 * captured data, callbacks and state rather than reading current values. Many properties share a
 * type, for example eleven () -> Unit callbacks and several Int values, so changing their order
 * would still compile while handing values to the wrong parameters.
 */
class MainScreenRestartLambda(val context: Context, val items: List<String>, val extras: List<String>, val title: String, val selected: Boolean, val counts: Map<String, Int>, val details: Map<String, Map<String, Int>>, val notes: Map<String, Map<String, Int>>, val month: YearMonth, val subtitle: String, val syncUi: SyncUi, val onAddJob: () -> Unit, val onAddPattern: () -> Unit, val onSelectA: (String) -> Unit, val onSelectB: (String) -> Unit, val content: @Composable () -> Unit, val onChangeA: (String) -> Unit, val onChangeB: (String) -> Unit, val onChangeC: (String) -> Unit, val onUndo: () -> Unit, val onUndoGone: () -> Unit, val onPickA: (Uri?) -> Unit, val onResetA: () -> Unit, val onPickB: (Uri?) -> Unit, val onRunA: () -> Unit, val onRunB: () -> Unit, val onRunC: () -> Unit, val onRunD: () -> Unit, val onRunE: () -> Unit, val currency: String, val onRunF: () -> Unit, val hint: String, val position: Int, val size: Int, val offset: Int, val columns: Int, val rows: Int, val padding: Int) : (Composer?, Int) -> Unit {
    /**
     * Passes the properties in declaration order and then the Composer and Int from the call, so
     * the parameter list of restartMainScreen must keep this exact order.
     */
    override fun invoke(composer: Composer?, changed: Int) = restartMainScreen(context, items, extras, title, selected, counts, details, notes, month, subtitle, syncUi, onAddJob, onAddPattern, onSelectA, onSelectB, content, onChangeA, onChangeB, onChangeC, onUndo, onUndoGone, onPickA, onResetA, onPickB, onRunA, onRunB, onRunC, onRunD, onRunE, currency, onRunF, hint, position, size, offset, columns, rows, padding, composer, changed)
}
