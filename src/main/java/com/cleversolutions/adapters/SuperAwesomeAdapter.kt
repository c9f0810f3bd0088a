/*
 * Connects the AwesomeAds SDK to CAS mediation. initMain initializes the SDK with the application
 * and the debug flag, sets video options, and turns on test mode when demo mode is active. It then
 * hands completion to onInitializeDelayed instead of reporting success directly. Placement ids are
 * integers read from the settings, and interstitial and rewarded pass different flags to
 * SuperAwesomeFullscreenAgent.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.awesome.SuperAwesomeBannerAgent
import com.cleversolutions.adapters.awesome.SuperAwesomeFullscreenAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import kotlin.reflect.KClass
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd

internal class SuperAwesomeAdapter : MediationAdapter("SuperAwesome") {

    override fun getAdapterVersion() = "9.0.2.0"

    override fun getRequiredVersion() = "9.0.2"

    override fun getNetworkClass(): KClass<out Any> = SAInterstitialAd::class

    override fun getVersionAndVerify(): String {
        return SAVersion.getSDKVersionNumber()
    }

    /**
     * Muting applies only to video ads, through SAVideoAd's mute-on-start setting.
     */
    override fun onMuteAdSoundsChanged(muted: Boolean) {
        SAVideoAd.setMuteOnStart(muted)
    }

    override fun initMain() {
        AwesomeAds.init(contextService.application, settings.debugMode)
        SAVideoAd.setSmallClick(true)
        SAVideoAd.setCloseButton(true)
        // Test mode is turned on for both video and interstitial only in demo ad mode, and nothing
        // here sets it back to false.
        if (isDemoAdMode) {
            SAVideoAd.setTestMode(true)
            SAInterstitialAd.setTestMode(true)
        }
        onInitializeDelayed()
    }

    // BANNER AD //

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Heights below 50 use the base adapter. A MEDIUM_RECTANGLE reads banner_IdMREC, and every
        // other size reads banner_Id.
        if (size.height < 50) return super.initBanner(info, size)
        info.readSettings().run {
            return if (size == AdSize.MEDIUM_RECTANGLE) SuperAwesomeBannerAgent(getInt("banner_IdMREC"))
            else SuperAwesomeBannerAgent(getInt("banner_Id"))
        }
    }

    // INTERSTITIAL AD //

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        info.readSettings().run {
            val placementId = getInt("inter_Id")
            // Video display is chosen when the label is exactly "Video" or isInterVideo is
            // positive. For example, label "Default" with isInterVideo 1 gives true. A missing
            // isInterVideo key counts as 0.
            val asVideo = info.label == "Video" || optInt("isInterVideo", 0) > 0
            return SuperAwesomeFullscreenAgent(placementId, asVideo, false)
        }
    }

    // REWARDED AD //

    override fun initRewarded(info: MediationInfo): MediationAgent {
        // Rewarded always takes the video path, with both flags set to true.
        return SuperAwesomeFullscreenAgent(info.readSettings().getInt("reward_Id"), true, true)
    }
}
