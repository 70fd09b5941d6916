/*
 * Adapts a Google Identity AuthorizationResult callback into a plain Kotlin function object. The
 * class stores a launcher, Compose state holders, snapshot maps, Android context and activity at
 * construction. When it is invoked with a result, it forwards all of them, plus that result, to
 * handleAuthorizationResult. The class mutates nothing itself, so the holders passed in must be
 * the same instances the UI reads.
 */
package com.ixnetro.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.google.android.gms.auth.api.identity.AuthorizationResult

/**
 * Implementing (AuthorizationResult) -> Unit lets an instance be passed wherever a result callback
 * is expected.
 */
internal class AuthorizationResultHandler(
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val text: String,
    private val store: Store,
    private val busy: MutableState<String>,
    private val signedIn: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
    private val tokens: SnapshotStateMap<String, String>,
    private val profiles: SnapshotStateMap<String, String>,
    private val cache: SnapshotStateMap<String, AppData>,
    private val appData: AppData,
    private val userName: MutableState<String?>,
    private val userEmail: MutableState<String?>,
    private val photoUrl: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val isSigned: MutableState<Boolean>,
    private val context: Context,
    private val activity: ComponentActivity,
    private val retryCount: MutableState<Int>,
    private val lastError: MutableState<String?>
) : (AuthorizationResult) -> Unit {
    /**
     * All twenty stored values are passed in constructor order, with the result last. Reordering
     * would still compile, but it would swap same-typed arguments such as the four
     * MutableState<Boolean> holders.
     */
    override fun invoke(result: AuthorizationResult): Unit = handleAuthorizationResult(
        launcher,
        text,
        store,
        busy,
        signedIn,
        showDialog,
        tokens,
        profiles,
        cache,
        appData,
        userName,
        userEmail,
        photoUrl,
        loading,
        message,
        isSigned,
        context,
        activity,
        retryCount,
        lastError,
        result
    )
}
