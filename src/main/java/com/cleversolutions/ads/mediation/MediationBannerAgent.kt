package com.cleversolutions.ads.mediation

import android.view.View

/**
 * An agent whose ad is a view, put into the banner view that shows it.
 */
abstract class MediationBannerAgent : MediationAgent() {
    /**
     * The ad's view, made by requestAd and let go when the agent is disposed.
     */
    var view: View? = null
        /**
         * Only subclasses set the view.
         */
        protected set

    /**
     * A banner is shown by putting its view into the banner view; networks count that as shown.
     */
    override fun showAd() = onAdShown()

    /**
     * Drops only the view. The ad's own object is not touched.
     */
    override fun disposeAd() {
        view = null
    }
}
