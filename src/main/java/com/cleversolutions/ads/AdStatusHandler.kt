package com.cleversolutions.ads

/**
 * One network's entry in the mediation of an ad type.
 */
interface AdStatusHandler {
    /**
     * The ad type whose waterfall holds this entry.
     */
    val adType: AdType
    val identifier: String

    /**
     * While ignored, the entry is skipped by the waterfall.
     */
    fun toggleIgnoreMode()
}
