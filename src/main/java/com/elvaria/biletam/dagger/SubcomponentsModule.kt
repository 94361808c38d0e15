package com.elvaria.biletam.dagger

import dagger.Module

/**
 * Class containing other subcomponents, for which a lifecycle is shorter than app lifecycle
 */
@Module(subcomponents = [AuthComponent::class])
class SubcomponentsModule {
}
