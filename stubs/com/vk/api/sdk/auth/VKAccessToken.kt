// A stand-in for VK SDK's VKAccessToken (com.vk:androidsdk 2.2.x), not the real SDK: only the fields
// the app reads, built by the stand-in VK from a login result's extras.
package com.vk.api.sdk.auth

class VKAccessToken internal constructor(
    val userId: Int?,
    val accessToken: String,
    val email: String?
)
