package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * The activity that initialized the mediation, handed to the networks.
 */
class ContextService(val activity: Activity) {
    /**
     * Both come from the held activity, so they live as long as it is referenced.
     */
    val context: Context get() = activity
    val application: Application get() = activity.application
}
