// Stand-in for the Chartboost ad SDK's callbacks (see com.chartboost.sdk.Chartboost).
package com.chartboost.sdk.callbacks

import com.chartboost.sdk.events.StartError

interface StartCallback {
    fun onStartCompleted(error: StartError?)
}

interface AdCallback {
    fun onAdCached(error: String?)
    fun onAdDisplayed(error: String?)
    fun onAdTapped()
    fun onAdDismissed()
    fun onRewardEarned() {}
}
