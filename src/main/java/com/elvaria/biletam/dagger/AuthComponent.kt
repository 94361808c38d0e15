/*
 * Declares a short-lived child graph whose only injection target is the auth screen and which can
 * read all app-level bindings.
 */
package com.elvaria.biletam.dagger

import com.elvaria.biletam.ui.auth.AuthActivity
import dagger.Subcomponent

/**
 * Separated barebone component for Authorization
 */
@Subcomponent
@ActivityScope
interface AuthComponent {
    fun inject(activity: AuthActivity)

    @Subcomponent.Factory
    interface Factory {
        // Each created instance keeps its own ActivityScope objects.
        fun create(): AuthComponent
    }
}
