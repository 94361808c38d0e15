// A stand-in for VK SDK's VKScope (com.vk:androidsdk 2.2.x), not the real SDK: only the scope the app
// asks for.
package com.vk.api.sdk.auth

enum class VKScope {
    EMAIL
}
