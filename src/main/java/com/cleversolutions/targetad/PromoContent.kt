package com.cleversolutions.targetad

import android.content.Context

/**
 * The promoted app: its store package, name and image (a drawable's name).
 */
open class PromoContent(val packageId: String, val name: String, val image: String) {
    /**
     * Looks the name up among the app's drawables; 0 when there is none.
     */
    fun imageId(context: Context) = context.resources.getIdentifier(image, "drawable", context.packageName)
}
