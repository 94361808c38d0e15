/*
 * Sign-in providers; ordinals 0 and 1 are compared against User.typeId.
 */
package com.elvaria.biletam.data

enum class UserType {
    GOOGLE,
    VK
}
