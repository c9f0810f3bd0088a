// Stand-in for the Kidoz ad SDK, an ad service that no registry here serves: it initializes with
// a numeric app id and a token, answering with its init event on the EventBus, and serves
// placeholder ads.
package com.kidoz.sdk.api

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.kidoz.sdk.api.a.a_2
import com.kidoz.sdk.api.general.d
import org.greenrobot.eventbus.EventBus

object KidozSDK {
    private var initialised = false
    internal var logging = false

    @JvmStatic
    fun getSDKVersion() = "8.9.7"

    @JvmStatic
    fun setLoggingEnabled(enabled: Boolean) {
        logging = enabled
    }

    @JvmStatic
    fun isInitialised() = initialised

    @JvmStatic
    fun initialize(activity: Activity, appId: String, token: String) {
        initialised = appId.toLongOrNull() != null && token.isNotEmpty()
        EventBus.getDefault().post(d(if (initialised) 1 else 3))
    }
}

/**
 * A fullscreen ad: shown and closed at once, rewarded first for a rewarded video.
 */
class KidozInterstitial(val activity: Activity, private val type: a_2, private val listener: Listener) {
    interface Listener {
        fun onReady()
        fun onLoadFailed(error: String)
        fun onOpened()
        fun onRewarded()
        fun onClosed()
    }

    private var ready = false

    fun loadAd() {
        ready = KidozSDK.isInitialised()
        if (ready) listener.onReady() else listener.onLoadFailed("SDK not initialised")
    }

    fun show() {
        if (!ready) return listener.onLoadFailed("No ad loaded")
        ready = false
        listener.onOpened()
        if (type == a_2.REWARDED_VIDEO) listener.onRewarded()
        listener.onClosed()
    }
}

/**
 * A banner: a plain labelled view.
 */
class KidozBannerView(context: Context, private val listener: KidozInterstitial.Listener) : TextView(context) {
    init {
        text = "Kidoz"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(76, 175, 80))
        setTextColor(Color.BLACK)
    }

    fun load() = if (KidozSDK.isInitialised()) listener.onReady() else listener.onLoadFailed("SDK not initialised")
}
