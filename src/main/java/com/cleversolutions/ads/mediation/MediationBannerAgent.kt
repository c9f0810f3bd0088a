package com.cleversolutions.ads.mediation

import android.view.View

/**
 * An agent whose ad is a view, put into the banner view that shows it.
 */
abstract class MediationBannerAgent : MediationAgent() {
    abstract val view: View?

    /**
     * A banner is shown by putting its view into the banner view; networks count that as shown.
     */
    override fun showAd() = onAdShown()
}
