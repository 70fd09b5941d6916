/*
 * Delivers a batch of values to applySyncedData as a Runnable, so the work can be queued and run
 * later. Because run takes no arguments, everything must be captured here when the object is
 * built. That includes the incoming values, the Store, the activity, three shape-identical
 * snapshot maps and ten MutableState holders.
 */
package com.ixnetro.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * The state holders and maps are shared references, so anything applySyncedData writes into them
 * is visible to whatever reads them in the UI. The three caches share the type
 * SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, and several holders share
 * MutableState<Int>. Because of this, the order of the arguments is the only thing that tells them
 * apart.
 */
class SyncedDataRunnable(val context: Context, val email: String, val jobIds: List<String>, val patterns: List<Pattern>, val offMap: Map<String, Set<String>>, val offDays: Set<String>, val notesMap: Map<String, Map<String, String>>, val currency: String, val timestamp: Long, val skin: String, val store: Store, val activity: ComponentActivity, val calCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val pdfCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val dayCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val stateA: MutableState<String>, val rev: MutableState<Int>, val stateC: MutableState<Int>, val appData: AppData, val year: MutableState<Int>, val monthNo: MutableState<Int>, val stateF: MutableState<String>, val lastSync: MutableState<Long>, val offByMonth: MutableState<Map<String, Set<String>>>, val notesByMonth: MutableState<Map<String, Map<String, String>>>, val fmt: MutableState<ShiftFormat>) : Runnable {
    /**
     * Forwards all 26 captured values in declaration order, which must match the parameter list of
     * applySyncedData.
     */
    override fun run() = applySyncedData(context, email, jobIds, patterns, offMap, offDays, notesMap, currency, timestamp, skin, store, activity, calCache, pdfCache, dayCache, stateA, rev, stateC, appData, year, monthNo, stateF, lastSync, offByMonth, notesByMonth, fmt)
}
