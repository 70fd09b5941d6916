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
class DriveAuthorizationCallback(val stateA: MutableState<DriveSetupStage>, val cacheA: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheB: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheC: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val appData: AppData, val stateB: MutableState<Int>, val stateC: MutableState<Int>, val stateD: MutableState<String>, val stateE: MutableState<Long>, val stateF: MutableState<Map<String, Set<String>>>, val stateG: MutableState<Map<String, Map<String, String>>>, val stateH: MutableState<ShiftFormat>, val context: Context, val store: Store, val activity: ComponentActivity, val stateI: MutableState<Folder?>, val stateJ: MutableState<DriveSetupStage>, val stateK: MutableState<Boolean>) : (AuthorizationResult?) -> Unit {
    /**
     * The AuthorizationResult may be null and is passed last without any check, so
     * onDriveAuthorizationResult must cover the null case.
     */
    override fun invoke(p0: AuthorizationResult?) = onDriveAuthorizationResult(stateA, cacheA, cacheB, cacheC, appData, stateB, stateC, stateD, stateE, stateF, stateG, stateH, context, store, activity, stateI, stateJ, stateK, p0)
}
