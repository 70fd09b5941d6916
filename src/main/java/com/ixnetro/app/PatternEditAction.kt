/*
 * Wraps applyPatternEdit as a no-argument action. Each invoke forwards the captured pattern, text
 * and state holders in constructor order.
 */
package com.ixnetro.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class PatternEditAction(
    private val onChange: (Pattern) -> Unit,
    private val selected: MutableState<String?>,
    private val pattern: Pattern?,
    private val cache: SnapshotStateMap<String, AppData>,
    private val text: String,
    private val draft: MutableState<String>,
    private val start: MutableIntState,
    private val end: MutableIntState,
    private val pending: MutableState<Job?>,
    private val index: MutableIntState
) : () -> Unit {
    /**
     * pattern and text are fixed at construction, while draft, start, end, pending and index are
     * passed as holders rather than values.
     */
    override fun invoke(): Unit = applyPatternEdit(
        onChange,
        selected,
        pattern,
        cache,
        text,
        draft,
        start,
        end,
        pending,
        index
    )
}
