// A stand-in for Google Sign-In's GoogleSignInStatusCodes (com.google.android.gms:play-services-auth
// 17.0.0), not the real SDK: only the code the stand-in GoogleSignIn fails with.
package com.google.android.gms.auth.api.signin

object GoogleSignInStatusCodes {
    const val SIGN_IN_CANCELLED = 12501
}
