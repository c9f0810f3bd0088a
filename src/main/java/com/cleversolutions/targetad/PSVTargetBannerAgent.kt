package com.cleversolutions.targetad

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * A PSVTarget banner: the promoted app's image and name; a tap opens its store page, reported as
 * a click while the banner is an agent of the mediation.
 */
class PSVTargetBannerAgent(settings: MediationInfo, private val isAgent: Boolean) : MediationBannerAgent() {

    val content: PromoContent by lazy { PSVTargetManager.content(settings) }

    override fun requestAd() {
        val context = contextService.context
        // A new view on each request replaces the old one.
        view = TextView(context).apply {
            text = content.name
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(63, 81, 181))
            // An unknown image name gives id 0, which sets no icon.
            setCompoundDrawablesWithIntrinsicBounds(content.imageId(context), 0, 0, 0)
            setOnClickListener {
                PSVTargetManager.openStore(context, content)
                // The store always opens; only the click report depends on isAgent.
                if (isAgent) onAdClicked()
            }
        }
        onAdLoaded()
    }
}
