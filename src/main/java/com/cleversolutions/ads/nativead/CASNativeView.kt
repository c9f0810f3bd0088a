package com.cleversolutions.ads.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.NativeAdRenderer
import java.util.ArrayList

/**
 * View for rendering Native ad. You need to lay out your own native ad UI displaying these assets to users,
 * but it must use the CASNativeView class as the base view container.
 * To render the Native ad, call [renderAd].
 */
class CASNativeView(context: Context) : FrameLayout(context) {

    /**
     * The optional headline view.
     */
    var headlineView: TextView? = null

    /**
     * The optional body view.
     */
    var bodyView: TextView? = null

    /**
     * The media view.
     */
    var mediaView: View? = null

    /**
     * The icon view.
     */
    var iconView: ImageView? = null

    /**
     * The call to action view.
     */
    var callToActionView: TextView? = null

    /**
     * The advertiser view.
     */
    var advertiserView: TextView? = null

    /**
     * The store view.
     */
    var storeView: TextView? = null

    /**
     * The price view.
     */
    var priceView: TextView? = null

    /**
     * The star rating view.
     */
    var starRatingView: View? = null

    /**
     * The ReviewCount view.
     */
    var reviewCountView: TextView? = null

    /**
     * The AdChoice view.
     */
    var adChoicesView: View? = null

    /**
     * The AdLabel view.
     */
    var adLabelView: TextView? = null

    /**
     * The optional main view.
     */
    var mainView: ViewGroup? = null

    /**
     * A new list is built on every read, and unset views are skipped. Media, store, price, rating,
     * review count, ad choices and label views are never included.
     */
    val clickableViews: ArrayList<View>
        get() = arrayOf(
            headlineView,
            advertiserView,
            bodyView,
            iconView,
            callToActionView
        ).filterNotNullTo(ArrayList<View>(5))

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Selecting this container also selects its children. Marquee-ellipsized TextViews need
        // that before they scroll. The change is deferred through CASHandler rather than applied
        // during attach.
        CASHandler.main(2000) {
            isSelected = true
        }
    }

    /**
     * Renders the ad content into this view.
     *
     * @param ad need to render as view
     * @param size if need resize for fit size
     */
    fun renderAd(ad: NativeAdContent, size: AdSize) {
        // All asset binding and resizing to the given size are delegated to NativeAdRenderer.
        NativeAdRenderer.render(this, ad, size)
    }
}
