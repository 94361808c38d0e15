// A stand-in for VK SDK's VK (com.vk:androidsdk 2.2.x), not the real SDK: VK's login screen and
// servers are not rebuilt, and nothing is initialised or stored. login starts an Intent with
// AUTH_ACTION for result AUTH_REQUEST_CODE, for a host (or a test) to answer; onActivityResult reads
// the answer's String extras: a RESULT_OK answer with EXTRA_ACCESS_TOKEN logs in, anything else
// fails with VKAuthCallback.AUTH_CANCELED.
package com.vk.api.sdk

import android.app.Activity
import android.content.Intent
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

object VK {
    const val AUTH_ACTION = "com.vkontakte.android.action.SDK_AUTH"
    const val AUTH_REQUEST_CODE = 282
    const val EXTRA_USER_ID = "user_id"
    const val EXTRA_ACCESS_TOKEN = "access_token"
    const val EXTRA_EMAIL = "email"

    @JvmStatic
    fun login(activity: Activity, scopes: Collection<VKScope>) {
        activity.startActivityForResult(Intent(AUTH_ACTION), AUTH_REQUEST_CODE)
    }

    /**
     * Returns false, calling nothing, for any other request code than AUTH_REQUEST_CODE.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: VKAuthCallback): Boolean {
        if (requestCode != AUTH_REQUEST_CODE) return false
        val accessToken = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
        if (resultCode != Activity.RESULT_OK || data == null || accessToken == null) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED)
        } else {
            callback.onLogin(VKAccessToken(
                data.getStringExtra(EXTRA_USER_ID)?.toIntOrNull(), accessToken, data.getStringExtra(EXTRA_EMAIL)
            ))
        }
        return true
    }

    /**
     * Nothing is stored, so there is nothing to clear.
     */
    @JvmStatic
    fun logout() {
    }
}
