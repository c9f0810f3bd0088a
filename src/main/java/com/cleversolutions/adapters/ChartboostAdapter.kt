/*
 * Connects the Chartboost SDK to the CAS mediation layer: it reads the app id and signature from
 * the mediation settings, checks them, then starts the SDK and reports the result through
 * onInitialized. prepareSettings has to run before getVerifyError and initMain, because both
 * depend on the credentials it fills in. initMain applies privacy consent and logging before
 * starting the SDK. The start result arrives later in onStartCompleted, which this class receives
 * as the StartCallback. Each ad format factory reads its own placement key from the settings and
 * shares one Mediation descriptor with the agents it creates.
 */
package com.cleversolutions.adapters

import android.content.Context
import android.os.Build
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.chartboost.sdk.view.CBImpressionActivity
import com.cleversolutions.adapters.chartboost.ChartboostBannerAgent
import com.cleversolutions.adapters.chartboost.ChartboostInterstitialAgent
import com.cleversolutions.adapters.chartboost.ChartboostRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import kotlin.reflect.KClass

class ChartboostAdapter : MediationAdapter("Chartboost"), StartCallback {

    override fun getAdapterVersion() = "9.3.0.0"

    override fun getRequiredVersion() = "9.3.0"

    override fun getNetworkClass(): KClass<out Any> = CBImpressionActivity::class

    /**
     * One Mediation descriptor, built once per adapter instance, is handed to all three agent
     * types created below.
     */
    private val mediation = Mediation("CAS", CAS.getSDKVersion(), "9.3.0.0")

    private var appSignature: String = ""

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only while either credential is still empty; once both are set, later
        // calls leave them unchanged. When a read does happen, both fields are overwritten, and a
        // missing key becomes an empty string.
        if (appID.isEmpty() || appSignature.isEmpty()) {
            info.readSettings().run {
                appID = this.optString("appId", "")
                appSignature = this.optString("signature", "")
            }
        }
    }

    override fun getVerifyError(): String {
        // Checks run in order and the first failure wins. For example, a valid 24-character app id
        // with an empty signature reports "App Signature is empty". An empty result means the
        // configuration passed.
        return when {
            appID.isEmpty() -> "App Id is empty"
            appID.length != 24 -> "Invalid App Id"
            appSignature.isEmpty() -> "App Signature is empty"
            appSignature.length != 40 -> "Invalid App signature Id"
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> "Not supported below LOLLIPOP"
            else -> ""
        }
    }

    override fun getVersionAndVerify(): String {
        return Chartboost.getSDKVersion()
    }

    override fun onDebugModeChanged(debug: Boolean) {
        Chartboost.setLoggingLevel(if (debug)
            LoggingLevel.ALL
        else LoggingLevel.NONE)
    }

    @Suppress("DEPRECATION")
    private fun applyPrivacyConsent(context: Context) {
        // Each consent signal is sent only when the privacy settings return a non-null value for
        // this network, so an unknown state sends nothing to the SDK; true maps to behavioral GDPR
        // consent and false to non-behavioral.
        privacySettings.hasConsentGDPR("Chartboost")?.let { isConsent ->
            val gdpr = if (isConsent) GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL) else GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL)
            Chartboost.addDataUseConsent(context, gdpr)
        }
        // An opted-out value of true maps to OPT_OUT_SALE and false maps to OPT_IN_SALE.
        privacySettings.isOutSaleCCPA("Chartboost")?.let { outSale ->
            val ccpa = if (outSale) CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE) else CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE)
            Chartboost.addDataUseConsent(context, ccpa)
        }
        privacySettings.isAppliesCOPPA("Chartboost")?.let {
            Chartboost.addDataUseConsent(context, COPPA(it))
        }
    }

    /**
     * Early init is offered only when both credentials were found by prepareSettings.
     */
    override val isEarlyInit: Boolean
        get() = appID.isNotEmpty() && appSignature.isNotEmpty()

    override fun initMain() {
        val context = contextService.context
        // Consent and logging are set before the start call, so they are already in place when the
        // SDK starts.
        applyPrivacyConsent(context)
        onDebugModeChanged(settings.debugMode)
        // If the SDK was already started, success is reported at once and it is not started again;
        // otherwise the result comes later through onStartCompleted.
        if (Chartboost.isSdkStarted()) {
            onInitialized(true, "")
        } else {
            Chartboost.startWithAppId(context, appID, appSignature, this)
        }
    }

    override fun onStartCompleted(error: StartError?) {
        if (error == null) {
            onInitialized(true, "")
        } else {
            // A failed start reports the name of the error code's enum constant as the message.
            onInitialized(false, error.code.name)
        }
    }


    // BANNER AD //

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Heights below 50 fall back to the base adapter's initBanner rather than creating a
        // Chartboost banner.
        if (size.height < 50)
            return super.initBanner(info, size)
        // Unlike the credentials, placement keys are read with getString rather than optString, so
        // no empty-string default is applied.
        val key = info.readSettings().getString("banner_Id")
        return ChartboostBannerAgent(key, mediation)
    }


    // INTERSTITIAL AD //

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val key = info.readSettings().getString("inter_Id")
        return ChartboostInterstitialAgent(key, mediation)
    }


    // REWARDED AD //

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val key = info.readSettings().getString("reward_Id")
        return ChartboostRewardedAgent(key, mediation)
    }
}
