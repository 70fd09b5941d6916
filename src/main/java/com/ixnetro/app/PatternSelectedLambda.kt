/*
 * Turns a selection into a single-argument callback by binding three MutableState holders, the
 * pattern list, the month, the maps and the comparator factory ahead of the chosen Pattern.
 */
package com.ixnetro.app

import androidx.compose.runtime.MutableState
import java.time.YearMonth

class PatternSelectedLambda(val stateA: MutableState<String>, val items: List<Pattern>, val month: YearMonth, val counts: Map<String, Int>, val details: Map<String, Map<String, Int>>, val onPick: (String, String) -> java.util.Comparator<Pattern?>, val stateB: MutableState<String>, val stateC: MutableState<String>) : (Pattern?) -> Unit {
    /**
     * The selected Pattern may be null and is passed last, unchanged, so onPatternSelected must
     * handle the null case.
     */
    override fun invoke(p0: Pattern?) = onPatternSelected(stateA, items, month, counts, details, onPick, stateB, stateC, p0)
}
