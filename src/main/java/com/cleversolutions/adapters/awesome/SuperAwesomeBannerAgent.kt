/*
 * Loads a SuperAwesome banner view for a placement and turns its events into the agent's
 * callbacks. requestAd makes a fresh view on each call and sets it as the agent's view before
 * loading, so the view is in place when the load answer arrives.
 */
package com.cleversolutions.adapters.awesome

import com.cleversolutions.ads.mediation.MediationBannerAgent
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface

/**
 * A SuperAwesome banner of a placement.
 */
class SuperAwesomeBannerAgent(val placementId: Int) : MediationBannerAgent(), SAInterface {

    override fun requestAd() {
        val banner = SABannerAd(contextService.context)
        view = banner
        banner.setListener(this)
        banner.load(placementId)
    }

    /**
     * Only load, load failure and click are reported; shown and close are not needed, since a
     * banner counts as shown once placed.
     */
    override fun onEvent(placementId: Int, event: SAEvent) {
        when (event) {
            SAEvent.adLoaded -> onAdLoaded()
            SAEvent.adFailedToLoad -> onAdFailedToLoad("No fill")
            SAEvent.adClicked -> onAdClicked()
            else -> {}
        }
    }
}
