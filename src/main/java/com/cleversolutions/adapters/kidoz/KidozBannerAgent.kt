/*
 * Loads a Kidoz banner view with this agent as its listener and reports ready and load failure.
 */
package com.cleversolutions.adapters.kidoz

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.kidoz.sdk.api.KidozBannerView
import com.kidoz.sdk.api.KidozInterstitial

/**
 * A Kidoz banner.
 */
class KidozBannerAgent : MediationBannerAgent(), KidozInterstitial.Listener {

    override fun requestAd() {
        val banner = KidozBannerView(contextService.context, this)
        view = banner
        banner.load()
    }

    override fun onReady() = onAdLoaded()

    override fun onLoadFailed(error: String) = onAdFailedToLoad(error)

    /**
     * Open, reward and close belong to fullscreen ads; a banner ignores them.
     */
    override fun onOpened() {}

    override fun onRewarded() {}

    override fun onClosed() {}
}
