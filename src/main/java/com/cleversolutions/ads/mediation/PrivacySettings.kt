package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdsSettings

/**
 * The privacy answers a network gets; null where the user or the app gave none.
 */
class PrivacySettings internal constructor(private val settings: AdsSettings) {
    /**
     * Read from the shared settings at each call, so later changes reach the networks.
     */
    fun hasConsentGDPR(net: String): Boolean? = settings.consent

    fun isOutSaleCCPA(net: String): Boolean? = settings.doNotSell

    fun isAppliesCOPPA(net: String): Boolean? = settings.isTaggedForChildren()
}
