/*
 * Robolectric tests for CASNativeView.renderAd. A content object with every asset set is rendered
 * into a view with every slot filled. It is then rendered again with some assets removed, to check
 * that each slot is shown or hidden to match. Review counts are checked for their short form.
 */
package com.cleversolutions.ads.nativead

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationNativeAdContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CASNativeViewTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns the same media view on every call, so assertSame can check that the view is inserted
     * as it is.
     */
    private class Content(private val media: View) : MediationNativeAdContent() {
        override fun createMediaContentView(context: Context) = media
    }

    @Test
    fun renderPutsAssetsIntoTheirViewsAndSizesTheView() {
        val media = View(context)
        val choices = View(context)
        val icon = ColorDrawable()
        val ad = Content(media).apply {
            headline = "Headline"; body = "Body"; callToAction = "Install"; advertiser = "Studio"
            store = "Store"; this.icon = icon; starRating = 3.3; adChoicesContent = choices
            setReviewCount(1500)
        }
        val view = CASNativeView(context).apply {
            headlineView = TextView(context); bodyView = TextView(context); callToActionView = TextView(context)
            storeView = TextView(context); priceView = TextView(context); reviewCountView = TextView(context)
            adLabelView = TextView(context); iconView = ImageView(context); starRatingView = CASStarRatingView(context)
            mediaView = FrameLayout(context); adChoicesView = FrameLayout(context)
        }
        view.renderAd(ad, AdSize.MEDIUM_RECTANGLE)

        // The label reads "Ad" with no asset behind it, and the review count 1500 is shown as 1K.
        assertEquals(listOf("Headline", "Body", "Install", "Store", "1K", "Ad"),
            listOf(view.headlineView, view.bodyView, view.callToActionView, view.storeView,
                view.reviewCountView, view.adLabelView).map { it!!.text.toString() })
        // No price was set, so its view is gone.
        assertEquals(View.GONE, view.priceView!!.visibility)
        assertSame(icon, view.iconView!!.drawable)
        // A rating of 3.3 is shown as 3.5, a half-star step.
        assertEquals(3.5, (view.starRatingView as CASStarRatingView).rating!!, 0.0)
        assertSame(media, (view.mediaView as FrameLayout).getChildAt(0))
        assertSame(choices, (view.adChoicesView as FrameLayout).getChildAt(0))
        // The view takes the pixel size of the AdSize passed to renderAd.
        assertEquals(AdSize.MEDIUM_RECTANGLE.widthPixels(context), view.layoutParams.width)
        assertEquals(AdSize.MEDIUM_RECTANGLE.heightPixels(context), view.layoutParams.height)
        // Only headline, body, icon and call to action are registered as clickable, in that order.
        assertEquals(listOf(view.headlineView, view.bodyView, view.iconView, view.callToActionView), view.clickableViews)

        ad.price = "1 $"
        ad.starRating = null
        ad.adChoicesContent = null
        // Rendering the same view again shows the price view and hides the rating and ad choices
        // views, whose assets are now null.
        view.renderAd(ad, AdSize.BANNER)
        assertEquals(View.VISIBLE, view.priceView!!.visibility)
        assertEquals(View.GONE, view.starRatingView!!.visibility)
        assertEquals(View.GONE, view.adChoicesView!!.visibility)
    }

    @Test
    fun reviewCountIsRoundedDownToThousandsOrMillions() {
        val ad = Content(View(context))
        // Counts below 1000 give no text, and larger counts are cut down, not rounded: 1500
        // becomes 1K and 2,500,000 becomes 2M.
        for ((count, text) in listOf(999 to null, 1500 to "1K", 2_500_000 to "2M")) {
            ad.setReviewCount(count)
            assertEquals(text, ad.reviewCount)
        }
        assertNull(Content(View(context)).reviewCount)
    }
}
