// A stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth 17.0.0), not
// the real SDK: the account comes from the extras of the Intent that answered
// GoogleSignInClient.signInIntent. GoogleSignInOptions, GoogleSignInAccount, Task and ApiException
// are the real classes (play-services-base, -basement and -tasks 17.0.0, which firebase-messaging
// brings).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /**
     * The action of GoogleSignInClient.signInIntent.
     */
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    /**
     * String extras of the answering Intent. An account needs EXTRA_ID; the others may be absent.
     */
    const val EXTRA_ID = "id"
    const val EXTRA_ID_TOKEN = "id_token"
    const val EXTRA_EMAIL = "email"
    const val EXTRA_DISPLAY_NAME = "display_name"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    /**
     * Fails with ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED) when data holds no
     * account.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(EXTRA_ID)
        if (data == null || id == null) {
            return Tasks.forException(ApiException(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        }
        // The real class has no public way to build an account with these fields; its
        // package-private constructor takes (versionCode, id, idToken, email, displayName,
        // photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes,
        // givenName, familyName).
        return Tasks.forResult(GoogleSignInAccount(
            3, id, data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL),
            data.getStringExtra(EXTRA_DISPLAY_NAME), null, null,
            System.currentTimeMillis() / 1000 + 3600, id, emptyList(), null, null
        ))
    }
}
