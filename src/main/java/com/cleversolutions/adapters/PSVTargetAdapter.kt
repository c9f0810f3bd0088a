/*
 * Sets up the PSVTarget ad source. initMain configures the shared PSVTargetManager with the debug
 * flag, demo mode, the context service and a computed tablet flag, then initializes it. Success is
 * reported straight after initialize, with no callback to wait for. The ad factories pass the
 * MediationInfo directly to the PSVTarget agents.
 */
package com.cleversolutions.adapters

import android.content.res.Configuration
import android.util.DisplayMetrics
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.targetad.PSVTargetAgent
import com.cleversolutions.targetad.PSVTargetBannerAgent
import com.cleversolutions.targetad.PSVTargetManager
import com.cleversolutions.targetad.views.InterstitialAdActivity
import kotlin.reflect.KClass

internal class PSVTargetAdapter : MediationAdapter("PSVTarget") {

    override fun getAdapterVersion() = "3.1.6"

    override fun getRequiredVersion() = ""

    /**
     * Returns the same fixed string as getAdapterVersion instead of querying a library.
     */
    override fun getVersionAndVerify(): String {
        return "3.1.6"
    }

    override fun getNetworkClass(): KClass<out Any> = InterstitialAdActivity::class

    override fun onDebugModeChanged(debug: Boolean) {
        PSVTargetManager.setDebugEnabled(debug)
    }

    override fun initMain() {
        onDebugModeChanged(settings.debugMode)
        // PSVTargetManager is used as an object, so these settings are shared across the process
        // and are all applied before initialize is called.
        val manager = PSVTargetManager
        manager.setDemoMode(isDemoAdMode)
        manager.setContextService(contextService)

        // Calculate isTablet

        val resources = contextService.context.resources
        val metrics = resources.displayMetrics
        // A device counts as a tablet only when its screen layout is XLARGE and its density is
        // default, high, TV or extra-high. For example, an XLARGE screen at xxhdpi density gives
        // false, and any smaller layout gives false whatever its density.
        val isTablet = if ((resources.configuration.screenLayout
                        and Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE
        ) {
            when (metrics.densityDpi) {
                DisplayMetrics.DENSITY_DEFAULT,
                DisplayMetrics.DENSITY_HIGH,
                DisplayMetrics.DENSITY_TV,
                DisplayMetrics.DENSITY_XHIGH -> true
                else -> false
            }
        } else false
        manager.setTablet(isTablet)
        manager.initialize()
        // Success is reported right after initialize, and this path never reports a failure.
        onInitialized(true, "")
    }

    // BANNER AD //

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // The requested size is not passed on; the agent gets only the MediationInfo and a fixed
        // true flag.
        return PSVTargetBannerAgent(info, true)
    }


    // INTERSTITIAL AD //

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Interstitial and rewarded use the same PSVTargetAgent class and differ only by the
        // AdType they pass.
        return PSVTargetAgent(info, AdType.Interstitial)
    }

    // REWARDED AD //

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return PSVTargetAgent(info, AdType.Rewarded)
    }
}
