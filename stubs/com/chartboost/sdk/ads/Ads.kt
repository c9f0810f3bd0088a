// Stand-in for the Chartboost ad SDK's ads (see com.chartboost.sdk.Chartboost): a fullscreen ad
// is shown and dismissed at once, a banner is a plain labelled view.
package com.chartboost.sdk.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.AdCallback

open class Interstitial(val location: String, protected val callback: AdCallback, val mediation: Mediation) {
    private var cached = false

    fun cache() {
        cached = Chartboost.isSdkStarted()
        callback.onAdCached(if (cached) null else "SESSION_NOT_STARTED")
    }

    /**
     * Here show reports displayed, completed and dismissed synchronously, while the real SDK opens
     * its own ad screen and calls back later.
     */
    open fun show() {
        if (!cached) return callback.onAdDisplayed("NO_CACHED_AD")
        cached = false
        callback.onAdDisplayed(null)
        completed()
        callback.onAdDismissed()
    }

    protected open fun completed() {}
}

class Rewarded(location: String, callback: AdCallback, mediation: Mediation) :
    Interstitial(location, callback, mediation) {
    override fun completed() = callback.onRewardEarned()
}

class Banner(context: Context, val location: String, private val callback: AdCallback, val mediation: Mediation) :
    TextView(context) {
    init {
        text = "Chartboost"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(255, 193, 7))
        setTextColor(Color.BLACK)
    }

    fun cache() = callback.onAdCached(if (Chartboost.isSdkStarted()) null else "SESSION_NOT_STARTED")
}
