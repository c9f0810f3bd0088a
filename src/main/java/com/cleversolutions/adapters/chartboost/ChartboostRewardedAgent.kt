package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Rewarded

/**
 * A Chartboost rewarded ad: completion comes before the close.
 */
class ChartboostRewardedAgent(location: String, mediation: Mediation) :
    ChartboostInterstitialAgent(location, mediation) {

    /**
     * The rewarded ad reports to this agent like the interstitial does.
     */
    override fun createAd() = Rewarded(location, this, mediation)

    /**
     * Completion is reported here. The close still comes through the inherited onAdDismissed.
     */
    override fun onRewardEarned() = onAdCompleted()
}
