/*
 * Connects the Kidoz SDK to CAS mediation. The AppID and Token settings are read and validated,
 * and initMain then starts the SDK with the current activity. The initialization result can arrive
 * through onInitSuccess and onInitError, or as events on the default EventBus handled by
 * onHandleEvent. For that reason initMain registers this adapter on the bus before it initializes
 * the SDK. The ad factories create banner and fullscreen agents without reading any placement ids.
 */
package com.cleversolutions.adapters

import android.app.Activity
import com.cleversolutions.adapters.kidoz.KidozBannerAgent
import com.cleversolutions.adapters.kidoz.KidozConfig
import com.cleversolutions.adapters.kidoz.KidozFullscreenAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.interfaces.a
import kotlin.NotImplementedError
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

internal class KidozAdapter : MediationAdapter("Kidoz"), a {

    override fun getAdapterVersion() = "8.9.7.4"

    override fun getRequiredVersion() = ""

    private var appToken: String = ""

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only while either credential is empty, and a missing key becomes an
        // empty string.
        if (appID.isEmpty() || appToken.isEmpty()) {
            info.readSettings().run {
                appID = this.optString("AppID", "")
                appToken = this.optString("Token", "")
            }
        }
    }

    override fun getVerifyError(): String {
        return when {
            appID.isEmpty() -> "App Id is empty"
            // The token must be 1 to 48 characters long. For example, a 49-character token fails
            // here, before the App Id numeric check runs.
            appToken.isEmpty() || appToken.length > 48 -> "App Token must have 1-48 size"
            else -> {
                // The App Id must parse as a Long: "12345" passes, while "12a45" throws
                // NumberFormatException and is reported as not being an integer.
                try {
                    appID.toLong()
                    ""
                } catch (ex: NumberFormatException) {
                    "App Id must be an integer"
                }
            }
        }
    }

    override fun getVersionAndVerify(): String {
        return KidozSDK.getSDKVersion()
    }

    /**
     * The debug flag goes to three places: an SDK utility call, the shared KidozConfig, and SDK
     * logging.
     */
    override fun onDebugModeChanged(debug: Boolean) {
        com.kidoz.sdk.api.general.utils.a.a(debug)
        KidozConfig.debugMode = debug
        KidozSDK.setLoggingEnabled(debug)
    }

    override fun initMain() {
        val activity: Activity = contextService.activity
        onDebugModeChanged(settings.debugMode)
        // Registration comes before initialize, so an event posted during initialization already
        // has a subscriber.
        EventBus.getDefault().register(this)
        // If the SDK is already initialized, success is reported immediately without initializing
        // again.
        if (KidozSDK.isInitialised()) onInitSuccess()
        else KidozSDK.initialize(activity, appID, appToken)

    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitError(error: String) {
        onInitialized(false, error)
    }

    @Subscribe
    fun onHandleEvent(event: com.kidoz.sdk.api.general.d) {
        // Only event codes 1, 2 and 3 are handled. Code 1 reports success, codes 2 and 3 report
        // failure with the messages given, and any other code is ignored.
        when (event.b()) {
            1 -> onInitSuccess()
            2 -> onInitError("No server result")
            3 -> onInitError("Validation exception")
        }
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // A banner needs a height of at least 50 and a width of at least 320. Smaller sizes throw
        // NotImplementedError instead of falling back to the base adapter.
        return if (size.height >= 50 && size.width >= 320) KidozBannerAgent()
        else throw NotImplementedError()
    }

    // INTERSTITIAL AD //

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        KidozFullscreenAgent(com.kidoz.sdk.api.a.a_2.INTERSTITIAL)

    // REWARDED AD //

    override fun initRewarded(info: MediationInfo): MediationAgent =
        KidozFullscreenAgent(com.kidoz.sdk.api.a.a_2.REWARDED_VIDEO)
}
