/*
 * Pairs a launchable Intent with the ResolveInfo of the app that handles it.
 */
package com.elvaria.biletam.data

import android.content.Intent
import android.content.pm.ResolveInfo

class ChooserApp(
    val intent: Intent,
    val resolveInfo: ResolveInfo
)
