/*
 * Adapts the result of a Google Identity authorization request into a call to
 * onDriveAuthorizationResult. The object captures the Drive setup stage holders, caches, AppData,
 * Store, context, activity and the remaining state needed to continue after authorization.
 */
package com.ixnetro.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.google.android.gms.auth.api.identity.AuthorizationResult

/**
 * stateA and stateJ are both MutableState<DriveSetupStage>, so only their position separates them
 * in the forwarded call. The three caches are likewise interchangeable by type.
 */
class DriveAuthorizationCallback(val stateA: MutableState<DriveSetupStage>, val calCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val pdfCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val dayCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val appData: AppData, val stateB: MutableState<Int>, val stateC: MutableState<Int>, val msg: MutableState<String>, val lastSync: MutableState<Long>, val offByMonth: MutableState<Map<String, Set<String>>>, val notesByMonth: MutableState<Map<String, Map<String, String>>>, val fmt: MutableState<ShiftFormat>, val context: Context, val store: Store, val activity: ComponentActivity, val folder: MutableState<Folder?>, val stateJ: MutableState<DriveSetupStage>, val busy: MutableState<Boolean>) : (AuthorizationResult?) -> Unit {
    /**
     * The AuthorizationResult may be null and is passed last without any check, so
     * onDriveAuthorizationResult must cover the null case.
     */
    override fun invoke(result: AuthorizationResult?) = onDriveAuthorizationResult(stateA, calCache, pdfCache, dayCache, appData, stateB, stateC, msg, lastSync, offByMonth, notesByMonth, fmt, context, store, activity, folder, stateJ, busy, result)
}
