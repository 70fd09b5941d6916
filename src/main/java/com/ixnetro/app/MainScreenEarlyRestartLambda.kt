/*
 * Holds the same kind of argument bundle as the main screen restart class, but typed for Pattern.
 * Here items, the selection callbacks and the keys of the three maps use Pattern instead of
 * String. Each call forwards everything to restartMainScreenOnEarlyReturn, followed by the
 * Composer and Int it was given.
 */
package com.ixnetro.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import java.time.YearMonth

/**
 * Must stay aligned with MainScreenRestartLambda apart from the Pattern-typed members. Both
 * classes feed parallel screen entry points, so a parameter added to one likely needs the same
 * position in the other. The captured references are shared, not copied by this class.
 */
class MainScreenEarlyRestartLambda(val context: Context, val items: List<Pattern>, val extras: List<String>, val title: String, val selected: Boolean, val counts: Map<Pattern, Int>, val details: Map<Pattern, Map<String, Int>>, val notes: Map<Pattern, Map<String, Int>>, val month: YearMonth, val subtitle: String, val syncUi: SyncUi, val onAddJob: () -> Unit, val onAddPattern: () -> Unit, val onSelectA: (Pattern) -> Unit, val onSelectB: (Pattern) -> Unit, val content: @Composable () -> Unit, val onChangeA: (String) -> Unit, val onChangeB: (String) -> Unit, val onChangeC: (String) -> Unit, val onUndo: () -> Unit, val onUndoGone: () -> Unit, val onPickA: (Uri?) -> Unit, val onResetA: () -> Unit, val onPickB: (Uri?) -> Unit, val onRunA: () -> Unit, val onRunB: () -> Unit, val onRunC: () -> Unit, val onRunD: () -> Unit, val onRunE: () -> Unit, val currency: String, val onRunF: () -> Unit, val hint: String, val position: Int, val size: Int, val offset: Int, val columns: Int, val rows: Int, val padding: Int) : (Composer?, Int) -> Unit {
    /**
     * The order is captured values first, then the call's Composer and Int. Swapping two of the
     * many () -> Unit or Int values compiles silently, so any reordering must be mirrored in
     * restartMainScreenOnEarlyReturn.
     */
    override fun invoke(composer: Composer?, changed: Int) = restartMainScreenOnEarlyReturn(context, items, extras, title, selected, counts, details, notes, month, subtitle, syncUi, onAddJob, onAddPattern, onSelectA, onSelectB, content, onChangeA, onChangeB, onChangeC, onUndo, onUndoGone, onPickA, onResetA, onPickB, onRunA, onRunB, onRunC, onRunD, onRunE, currency, onRunF, hint, position, size, offset, columns, rows, padding, composer, changed)
}
