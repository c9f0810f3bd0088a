/*
 * Caches a Chartboost banner at a location and reports its load result and taps to the agent. The
 * banner is made with this agent as its callback and set as the agent's view before caching.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.AdCallback
import com.cleversolutions.ads.mediation.MediationBannerAgent

/**
 * A Chartboost banner at a location.
 */
class ChartboostBannerAgent(private val location: String, private val mediation: Mediation) :
    MediationBannerAgent(), AdCallback {

    override fun requestAd() {
        val banner = Banner(contextService.context, location, this, mediation)
        view = banner
        banner.cache()
    }

    /**
     * A null error means the banner was cached; any text is the load failure message.
     */
    override fun onAdCached(error: String?) = if (error == null) onAdLoaded() else onAdFailedToLoad(error)

    /**
     * A banner's shown event comes from the base showAd, so display results are ignored.
     */
    override fun onAdDisplayed(error: String?) {}

    override fun onAdTapped() = onAdClicked()

    override fun onAdDismissed() {}
}
