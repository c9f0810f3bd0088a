package com.cleversolutions.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View

/**
 * Native Ad content for rendering in User interface.
 */
abstract class NativeAdContent {

    /**
     * Gets the title or largest text on an ad,
     * typically a headline of an ad's message or a promotional offer.
     */
    abstract val headline: String?

    /**
     * Descriptive text that associated with [headline],
     * that presents a high-level description of the product, service,
     * or offer advertised in the native ad.
     */
    abstract val body: String?

    /**
     * Gets the string representing a call to action - the desired
     * action from user who viewing the ad.
     */
    abstract val callToAction: String?

    /**
     * Gets the optional icon which signals the advertiser's app or company logo.
     *
     * @return null if not available.
     */
    @Deprecated("Renamed to icon", ReplaceWith("icon"))
    open val iconDrawable: Drawable? get() = null

    /**
     * Gets the optional icon which signals the advertiser's app or company logo.
     *
     * @return null if not available.
     */
    open val icon: Drawable? get() = iconDrawable

    /**
     * Gets the uri of the optional icon which signals the advertiser's app or company logo.
     *
     * @return null if not available.
     */
    abstract val iconUri: Uri?

    /**
     * Gets the optional promotional image for the ad.
     *
     * @return null if not available.
     */
    open val mediaImage: Drawable? get() = null

    /**
     * Gets the uri of the optional promotional image for the ad.
     *
     * @return null if not available.
     */
    open val mediaImageUri: Uri? get() = null

    /**
     * Creates a view from the content, such as a video, of this ad.
     *
     * @see destroy
     */
    abstract fun createMediaContentView(context: Context): View

    /**
     * Gets the star rating of the advertised app.
     * Returns [Double] between 0 and 5, or null if rating is unavailable.
     */
    abstract val starRating: Double?

    /**
     * Gets the name of the store where a consumer may download a mobile app.
     */
    abstract val store: String?

    /**
     * Returns the string representation of the price of a product, or null if the price is unavailable.
     */
    abstract val price: String?

    /**
     * Gets the name of an ad network or advertiser responsible for serving the ad.
     */
    abstract val advertiser: String?

    /**
     * Represents the view for the AdChoices icon.
     *
     * @return null if not available.
     */
    open val adChoicesContent: View? get() = null

    /**
     * Gets the aspect ratio of the media content.
     *
     * This ratio is the ratio of width to height (width ÷ height).
     *
     * @see createMediaContentView
     */
    abstract val mediaContentAspectRatio: Float

    /**
     * Returns text to label the ad.
     *
     * @return null if not available.
     */
    open val adLabel: String? get() = null

    /**
     * Native ad can contain a video asset.
     *
     * @return true if this native ad contains video content.
     */
    abstract val hasVideoContent: Boolean

    /**
     * Gets the optional short, human-readable details about the app being
     * promoted, such as the number of app downloads.
     *
     * @return null if not available.
     */
    open val reviewCount: String? get() = null

    //
    // Callbacks/Events and methods
    //

    /**
     * Call when your app is being destroyed.
     *
     * @see createMediaContentView
     */
    abstract fun destroy()

}
