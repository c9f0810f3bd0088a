/*
 * Fills a CASNativeView from a NativeAdContent in one pass, then sizes the view to the given
 * AdSize. Text assets go through setText, which hides a view whose text is null. The icon, star
 * rating and AdChoices views are hidden the same way when their asset is missing, and any view the
 * layout lacks is skipped. The media and AdChoices containers are cleared before new content is
 * added, so rendering again replaces the content instead of stacking it.
 */
package com.cleversolutions.internal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.nativead.CASNativeView
import com.cleversolutions.ads.nativead.CASStarRatingView
import com.cleversolutions.ads.nativead.NativeAdContent

/**
 * Puts the assets of a native ad into the views of a CASNativeView; a view whose asset is missing
 * is hidden.
 */
internal object NativeAdRenderer {

    fun render(view: CASNativeView, ad: NativeAdContent, size: AdSize) {
        setText(view.headlineView, ad.headline)
        setText(view.bodyView, ad.body)
        setText(view.callToActionView, ad.callToAction)
        setText(view.advertiserView, ad.advertiser)
        setText(view.storeView, ad.store)
        setText(view.priceView, ad.price)
        setText(view.reviewCountView, ad.reviewCount)
        setText(view.adLabelView, ad.adLabel)

        view.iconView?.let {
            val icon = ad.icon
            val uri = ad.iconUri
            // A drawable wins over a URI when both are present.
            if (icon != null) it.setImageDrawable(icon) else if (uri != null) it.setImageURI(uri)
            it.visibility = if (icon == null && uri == null) View.GONE else View.VISIBLE
        }
        view.starRatingView?.let {
            // The rating is set only on a CASStarRatingView; another view type is just shown or
            // hidden.
            if (it is CASStarRatingView) it.rating = ad.starRating
            it.visibility = if (ad.starRating == null) View.GONE else View.VISIBLE
        }
        (view.mediaView as? ViewGroup)?.let {
            it.removeAllViews()
            it.addView(ad.createMediaContentView(view.context),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        view.adChoicesView?.let {
            val choices = ad.adChoicesContent
            if (it is ViewGroup) {
                it.removeAllViews()
                if (choices != null) it.addView(choices)
            }
            it.visibility = if (choices == null) View.GONE else View.VISIBLE
        }

        // A view without layout params gets new ones, and their 0 by 0 size is replaced right
        // away.
        val params = view.layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = size.widthPixels(view.context)
        params.height = size.heightPixels(view.context)
        view.layoutParams = params
    }

    private fun setText(view: TextView?, text: String?) {
        view ?: return
        view.text = text
        // An empty string still shows the view; only null hides it.
        view.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
