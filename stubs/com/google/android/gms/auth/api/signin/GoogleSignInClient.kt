// A stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth
// 17.0.0), not the real SDK: Google's account picker is not rebuilt. signInIntent only names
// GoogleSignIn.ACTION_SIGN_IN, for a host (or a test) to answer with the extras that
// GoogleSignIn.getSignedInAccountFromIntent reads; signOut has no session to end and completes.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor() {

    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut(): Task<Void> = Tasks.forResult<Void>(null)
}
