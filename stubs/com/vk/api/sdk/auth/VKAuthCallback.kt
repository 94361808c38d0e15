// A stand-in for VK SDK's VKAuthCallback (com.vk:androidsdk 2.2.x), not the real SDK.
package com.vk.api.sdk.auth

interface VKAuthCallback {
    fun onLogin(token: VKAccessToken)
    fun onLoginFailed(errorCode: Int)

    companion object {
        const val AUTH_CANCELED = 1
    }
}
