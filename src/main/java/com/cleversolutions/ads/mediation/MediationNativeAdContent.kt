/*
 * Holds native ad assets as plain mutable properties that a mediation adapter can fill in, with
 * view tracking and destroy hooks that do nothing unless a subclass overrides them, plus a helper
 * that turns a raw review count into a short label.
 */
package com.cleversolutions.ads.mediation

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.cleversolutions.ads.nativead.CASNativeView
import com.cleversolutions.ads.nativead.NativeAdContent

/**
 * Ad content with native assets for rendering in User interface.
 */
abstract class MediationNativeAdContent : NativeAdContent() {

    override var headline: String? = null
    override var body: String? = null
    override var callToAction: String? = null

    override var icon: Drawable? = null
    override var iconUri: Uri? = null

    override var mediaImage: Drawable? = null
    override var mediaImageUri: Uri? = null

    override var starRating: Double? = null

    override var advertiser: String? = null
    override var store: String? = null
    override var price: String? = null
    override var adChoicesContent: View? = null

    override var hasVideoContent = false
    override var reviewCount: String? = null
    override var mediaContentAspectRatio = 16f / 9f
    override var adLabel: String? = "Ad"

    /**
     * Call when ad is shown to user.
     */
    open fun trackView(view: CASNativeView) {
    }

    override fun destroy() {
    }

    fun setReviewCount(count: Int) {
        // Integer division truncates, and any count under 1000, including negatives, clears the
        // label: 999 gives null, 1500 gives "1K" and 2_500_000 gives "2M".
        reviewCount = if (count < 1000) null else if (count < 1_000_000) {
            "${count / 1000}K"
        } else {
            "${count / 1_000_000}M"
        }
    }

}
