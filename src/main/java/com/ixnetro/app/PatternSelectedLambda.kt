/*
 * Turns a selection into a single-argument callback by binding three MutableState holders, the
 * pattern list, the month, the maps and the comparator factory ahead of the chosen Pattern.
 */
package com.ixnetro.app

import androidx.compose.runtime.MutableState
import java.time.YearMonth

class PatternSelectedLambda(val editing: MutableState<String>, val items: List<Pattern>, val month: YearMonth, val counts: Map<String, Int>, val details: Map<String, Map<String, Int>>, val onPick: (String, String) -> java.util.Comparator<Pattern?>, val days: MutableState<String>, val hoursText: MutableState<String>) : (Pattern?) -> Unit {
    /**
     * The selected Pattern may be null and is passed last, unchanged, so onPatternSelected must
     * handle the null case.
     */
    override fun invoke(pattern: Pattern?) = onPatternSelected(editing, items, month, counts, details, onPick, days, hoursText, pattern)
}
