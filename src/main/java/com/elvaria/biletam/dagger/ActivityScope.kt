package com.elvaria.biletam.dagger

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Scope for dependencies of subcomponents bound to an activity
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
