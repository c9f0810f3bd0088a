/*
 * Loads a Kidoz fullscreen ad of the given type on the activity and maps its listener events to
 * load, show, completion and close. The ad from requestAd is held until disposeAd clears it.
 */
package com.cleversolutions.adapters.kidoz

import com.cleversolutions.ads.mediation.MediationAgent
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.a.a_2

/**
 * A Kidoz interstitial or rewarded video.
 */
class KidozFullscreenAgent(private val type: a_2) : MediationAgent(), KidozInterstitial.Listener {

    private var ad: KidozInterstitial? = null

    override fun requestAd() {
        // A fresh ad is made on each request, replacing any earlier one.
        ad = KidozInterstitial(contextService.activity, type, this).also { it.loadAd() }
    }

    override fun showAd() {
        // With no ad requested, or after disposeAd, the show fails at once.
        ad?.show() ?: onAdFailedToShow("Ad is not loaded")
    }

    override fun onReady() = onAdLoaded()

    override fun onLoadFailed(error: String) = onAdFailedToLoad(error)

    override fun onOpened() = onAdShown()

    override fun onRewarded() = onAdCompleted()

    override fun onClosed() = onAdClosed()

    override fun disposeAd() {
        ad = null
    }
}
