package com.cleversolutions.targetad

import android.content.Intent
import android.webkit.WebView
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.targetad.views.InterstitialAdActivity
import com.cleversolutions.targetad.views.PlayableAdActivity

/**
 * A PSVTarget interstitial or rewarded ad, shown on its own screen.
 */
class PSVTargetAgent(settings: MediationInfo, private val type: AdType) : MediationAgent() {

    val content: n by lazy { PSVTargetManager.content(settings) }
    val isRewarded get() = type == AdType.Rewarded
    val closeDelay = settings.getInt("closeDelay", 5, 5)

    /**
     * The caches of the network.
     */
    fun b() = PSVTargetManager

    val cache: e? get() = if (content is p) b().b(PSVTargetManager.PLAYABLE) else null

    override fun requestAd() {
        val content = content
        if (content is p) {
            val cache = cache ?: return onAdFailedToLoad("No playable cache")
            if (cache.a(content) == null) cache.a(1, "", WebView(PSVTargetManager.context))
            if (this !in cache.e()) cache.e().add(this)
        }
        onAdLoaded()
    }

    override fun showAd() {
        InterstitialAdActivity.current = this
        val activity = contextService.activity
        activity.startActivity(Intent(activity,
            if (content is p) PlayableAdActivity::class.java else InterstitialAdActivity::class.java))
    }
}
