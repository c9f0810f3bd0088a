package com.cleversolutions.ads

/**
 * Events of one shown ad.
 */
interface AdCallback {
    /**
     * Every event has an empty default, so a callback overrides only the events it uses.
     */
    fun onShown(ad: AdStatusHandler) {}
    fun onShowFailed(message: String) {}
    fun onClicked() {}
    fun onComplete() {}
    fun onClosed() {}
}
