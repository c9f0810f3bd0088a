package com.cleversolutions.ads

/**
 * Settings of the mediation, shared by every manager and adapter.
 */
interface AdsSettings {
    var debugMode: Boolean
    var mutedAdSounds: Boolean
    var analyticsCollectionEnabled: Boolean
    var testDeviceIDs: MutableSet<String>

    /**
     * GDPR consent; null while the user has not decided.
     */
    var consent: Boolean?

    /**
     * CCPA "do not sell"; null while unset.
     */
    var doNotSell: Boolean?

    /**
     * Seconds that must pass after an interstitial before the next one shows.
     */
    var interstitialInterval: Int

    /**
     * Seconds after which a shown banner loads again; 0 keeps it.
     */
    var bannerRefreshInterval: Int

    /**
     * The default MediationLoadMode of every network entry.
     */
    var loadingMode: Int

    /**
     * Set together through setPluginPlatform.
     */
    val pluginPlatformName: String?
    val pluginPlatformVersion: String?

    fun setPluginPlatform(name: String?, version: String?)

    /**
     * Takes null as well as true and false. PrivacySettings passes the same three states to
     * networks as the COPPA answer.
     */
    fun setTaggedForChildren(forChildren: Boolean?)

    fun isTaggedForChildren(): Boolean?

    fun restartInterstitialInterval()

    /**
     * Lets a rewarded show fall back to a ready interstitial.
     */
    fun setAllowInterstitialAdsWhenVideoCostAreLower(allow: Boolean)
}
