package com.cleversolutions.ads

/**
 * Load events of the manager, one per ad type.
 */
interface AdLoadCallback {
    /**
     * Both must be implemented. The error may be null.
     */
    fun onAdLoaded(type: AdType)
    fun onAdFailedToLoad(type: AdType, error: String?)
}
