/*
 * Sign-in stand-in for runs under Robolectric, where there is no Google account, no Play services
 * and no consent screen. It is not Google sign-in: two Robolectric shadows answer the app's own
 * calls as a phone with one signed-in account would. CredentialManager's getCredential gives a
 * Google ID credential for ACCOUNT, and Identity's AuthorizationClient grants the Drive scope with
 * TOKEN, the token that the stub Drive server (stubs/drive) accepts. Use with
 * @Config(shadows = [SignInStandIn.Credentials::class, SignInStandIn.Authorization::class],
 *         instrumentedPackages = ["androidx.credentials", "com.google.android.gms.auth.api.identity"]).
 */
package com.ixnetro.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

object SignInStandIn {
    const val ACCOUNT = "worker@example.com"
    const val TOKEN = "stub-token"

    @Implements(className = "androidx.credentials.CredentialManagerImpl")
    class Credentials {
        @Implementation
        fun getCredentialAsync(context: Context, request: GetCredentialRequest, signal: CancellationSignal?, executor: Executor,
                               callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
            val cred = GoogleIdTokenCredential.Builder().setId(ACCOUNT).setIdToken("id-token-of-$ACCOUNT").setDisplayName("Worker").build()
            executor.execute { callback.onResult(GetCredentialResponse(cred)) }
        }
    }

    // Grants the asked scopes at once, as for an account that consented before.
    private object Client : AuthorizationClient {
        override fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> =
            Tasks.forResult(AuthorizationResult(null, TOKEN, null, request.requestedScopes.map { it.scopeUri }, null, null))
        override fun getAuthorizationResultFromIntent(intent: Intent?): AuthorizationResult =
            AuthorizationResult(null, TOKEN, null, emptyList(), null, null)
        override fun getApiKey() = throw UnsupportedOperationException("no Play services here")
    }

    @Implements(Identity::class)
    class Authorization {
        companion object {
            @JvmStatic @Implementation fun getAuthorizationClient(ctx: Context): AuthorizationClient = Client
            @JvmStatic @Implementation fun getAuthorizationClient(activity: Activity): AuthorizationClient = Client
        }
    }
}
