/*
 * Registers the adapter under one network name and connects it to the shared settings. initMain
 * subscribes to option changes, passes demo mode and the context service to s.f, then reports
 * success. Banner, interstitial and rewarded requests turn a MediationInfo into an agent. Of the
 * option callbacks, only the debug mode change has code here.
 */
package com.cleversolutions.targetad

import androidx.annotation.Keep

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

@Keep
class TargetAdProvider : MediationAdapter("PSVTarget"), AdsSettings.OptionsListener {

    override val versionAndVerify: String
        get() = "1.9.9"

    override val requiredVersion: String
        get() = ""

    override fun prepareSettings(info: MediationInfo) {
        // Ignore
    }

    override fun initMain() {
        // The current debug mode is applied first, since the listener added next only receives
        // later changes.
        onDebugModeChanged(settings.debugMode)
        settings.optionChangedEvent.add(this)
        val f = s.f
        f.b(isDemoAdMode)
        f.a(contextService)
        f.e()
        // Initialization is reported as successful with an empty message, and no failure path is
        // shown here.
        onInitialized(true, "")
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        val pack = TargetAdKit.a(info)
        // An empty alias is treated as missing settings, so banner creation fails with an
        // exception instead of returning an agent.
        if (pack.alias.isEmpty()) throw Exception("Empty settings")
        // Packs whose suffix is "plug" skip the registration call below and reach t with isAgent
        // false.
        val isAgent = pack.suffix != "plug"
        if (isAgent) {
            s.f.a().a(pack, AdType.Banner)
        }
        return t(pack, info.label, isAgent)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return u(info, AdType.Interstitial)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return u(info, AdType.Rewarded)
    }

    override fun onTaggedForChildrenChanged(forChildren: Boolean?) {
        // Ignore
    }

    override fun onGDPRStateChanged(consent: Boolean?) {
        // Ignore
    }

    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        // Ignore
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        // Ignore
    }

    override fun onDebugModeChanged(debug: Boolean) {
        s.f.a(debug)
    }
}
