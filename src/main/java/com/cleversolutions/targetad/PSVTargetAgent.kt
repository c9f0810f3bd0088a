/*
 * Loads a PSVTarget fullscreen ad and opens its screen. Image content loads at once. Playable
 * content also needs the manager's playable cache, where the agent registers itself. Showing sets
 * the agent as the screen's current ad before starting the activity that reads it.
 */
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

    val content: PromoContent by lazy { PSVTargetManager.content(settings) }
    val isRewarded get() = type == AdType.Rewarded
    val closeDelay = settings.getInt("closeDelay", 5, 5)

    /**
     * The network, which holds the content caches.
     */
    fun network() = PSVTargetManager

    val cache: ContentCache? get() = if (content is PlayableContent) network().cache(PSVTargetManager.PLAYABLE) else null

    override fun requestAd() {
        val content = content
        if (content is PlayableContent) {
            val cache = cache ?: return onAdFailedToLoad("No playable cache")
            // viewFor also loads the page into an existing WebView. Only when the cache has none
            // is a new WebView stored, with status 1.
            if (cache.viewFor(content) == null) cache.update(1, "", WebView(PSVTargetManager.context))
            // The check keeps the agent in the cache's list only once across repeat loads.
            if (this !in cache.ads) cache.ads.add(this)
        }
        onAdLoaded()
    }

    override fun showAd() {
        // This is set before startActivity because the new screen reads current in onCreate and
        // finishes when it is null.
        InterstitialAdActivity.current = this
        val activity = contextService.activity
        activity.startActivity(Intent(activity,
            if (content is PlayableContent) PlayableAdActivity::class.java else InterstitialAdActivity::class.java))
    }
}
