/*
 * Caches and shows a Chartboost fullscreen ad at a location, mapping its cache, display, tap and
 * dismiss callbacks to the agent's events. The ad made by requestAd is held until disposeAd clears
 * it.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.AdCallback
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * A Chartboost fullscreen ad at a location.
 */
open class ChartboostInterstitialAgent(protected val location: String, protected val mediation: Mediation) :
    MediationAgent(), AdCallback {

    private var ad: Interstitial? = null

    /**
     * Subclasses override this to make another ad kind for the same location and mediation.
     */
    protected open fun createAd() = Interstitial(location, this, mediation)

    override fun requestAd() {
        ad = createAd().also { it.cache() }
    }

    override fun showAd() {
        // With no prior requestAd, or after disposeAd, the show fails at once instead of throwing.
        ad?.show() ?: onAdFailedToShow("Ad is not loaded")
    }

    override fun onAdCached(error: String?) = if (error == null) onAdLoaded() else onAdFailedToLoad(error)

    /**
     * A null error means displayed; otherwise the text becomes the show failure.
     */
    override fun onAdDisplayed(error: String?) = if (error == null) onAdShown() else onAdFailedToShow(error)

    override fun onAdTapped() = onAdClicked()

    override fun onAdDismissed() = onAdClosed()

    override fun disposeAd() {
        ad = null
    }
}
