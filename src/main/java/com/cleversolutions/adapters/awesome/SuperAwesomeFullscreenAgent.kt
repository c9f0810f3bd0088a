/*
 * Loads and plays a SuperAwesome fullscreen ad for a placement and turns its events into the
 * agent's callbacks. The ad object is shared, not owned, so the agent sets itself as listener
 * before each load and play and filters events by placement.
 */
package com.cleversolutions.adapters.awesome

import com.cleversolutions.ads.mediation.MediationAgent
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAFullscreenAd
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVideoAd

/**
 * A SuperAwesome interstitial, played as a video ad or not; a rewarded one completes when the
 * video ends.
 */
class SuperAwesomeFullscreenAgent(val placementId: Int, val asVideo: Boolean, val isRewarded: Boolean) :
    MediationAgent(), SAInterface {

    /**
     * Picks one of two shared ad objects by asVideo on each read; the agent keeps no instance of
     * its own.
     */
    private val ad: SAFullscreenAd get() = if (asVideo) SAVideoAd else SAInterstitialAd

    override fun requestAd() {
        ad.setListener(this)
        ad.load(placementId, contextService.context)
    }

    override fun showAd() {
        // The listener is set again before play because the shared ad object serves every agent,
        // and another one may have replaced it since the load.
        ad.setListener(this)
        ad.play(placementId, contextService.activity)
    }

    override fun onEvent(placementId: Int, event: SAEvent) {
        // Events of other placements reach this listener through the shared object and are dropped
        // here.
        if (placementId != this.placementId) return
        when (event) {
            SAEvent.adLoaded -> onAdLoaded()
            SAEvent.adFailedToLoad -> onAdFailedToLoad("No fill")
            SAEvent.adShown -> onAdShown()
            SAEvent.adFailedToShow -> onAdFailedToShow("Failed to show")
            SAEvent.adClicked -> onAdClicked()
            // adEnded counts as a completion only for a rewarded agent.
            SAEvent.adEnded -> if (isRewarded) onAdCompleted()
            SAEvent.adClosed -> onAdClosed()
        }
    }
}
