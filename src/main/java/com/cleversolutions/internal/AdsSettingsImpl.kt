/*
 * Holds the mediation's settings in memory. The debug mode and muted sounds setters store the
 * value and then call each adapter in the adapters event. The interstitial interval is tracked by
 * two private fields: restartInterstitialInterval records the uptime of an impression, and
 * isInterstitialIntervalPassed compares the elapsed uptime with interstitialInterval seconds.
 */
package com.cleversolutions.internal

import android.os.SystemClock
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationLoadMode
import com.cleversolutions.basement.CASEvent

internal class AdsSettingsImpl : AdsSettings {
    /**
     * The adapters that hear debug mode and muted sounds changes.
     */
    val adapters = CASEvent<MediationAdapter>()

    override var debugMode = false
        set(value) {
            // The field is set before the adapters are called, so an adapter that reads the
            // settings back inside its callback sees the new value.
            field = value
            adapters.invoke { it.onDebugModeChanged(value) }
        }
    override var mutedAdSounds = false
        set(value) {
            field = value
            adapters.invoke { it.onMuteAdSoundsChanged(value) }
        }
    override var analyticsCollectionEnabled = false
    override var testDeviceIDs: MutableSet<String> = HashSet()
    override var consent: Boolean? = null
    override var doNotSell: Boolean? = null
    /**
     * Seconds between interstitials, and 0 or less turns the check off. For example, with 30, a
     * last impression at uptime 100000 ms and now 125000 ms, 25000 < 30000, so the interval has
     * not passed. At 130000 ms it has.
     */
    override var interstitialInterval = 0
    /**
     * Seconds before a shown banner reloads; MediationManagerImpl schedules no refresh when this
     * is 0 or less.
     */
    override var bannerRefreshInterval = 30
    override var loadingMode = MediationLoadMode.Default
    override var pluginPlatformName: String? = null
        private set
    override var pluginPlatformVersion: String? = null
        private set
    private var taggedForChildren: Boolean? = null
    var allowInterstitialInsteadOfRewarded = false
        private set

    /**
     * Uptime of the last interstitial, or of the last restart of the interval.
     */
    private var lastInterstitialTime = 0L
    private var interstitialShown = false

    override fun setPluginPlatform(name: String?, version: String?) {
        pluginPlatformName = name
        pluginPlatformVersion = version
    }

    override fun setTaggedForChildren(forChildren: Boolean?) {
        taggedForChildren = forChildren
    }

    override fun isTaggedForChildren(): Boolean? = taggedForChildren

    override fun restartInterstitialInterval() {
        // Until this is set once, the interval check passes whatever the time.
        interstitialShown = true
        // elapsedRealtime counts uptime including sleep, so changing the wall clock does not
        // shorten or stretch the interval.
        lastInterstitialTime = SystemClock.elapsedRealtime()
    }

    override fun setAllowInterstitialAdsWhenVideoCostAreLower(allow: Boolean) {
        allowInterstitialInsteadOfRewarded = allow
    }

    /**
     * Whether the interstitial interval has passed since the last interstitial.
     */
    fun isInterstitialIntervalPassed(): Boolean = interstitialInterval <= 0 || !interstitialShown ||
            SystemClock.elapsedRealtime() - lastInterstitialTime >= interstitialInterval * 1000L
}
