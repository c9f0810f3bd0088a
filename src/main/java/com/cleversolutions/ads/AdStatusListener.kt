/*
 * Gets the network entry, as an AdStatusHandler, whose status changed.
 */
package com.cleversolutions.ads

interface AdStatusListener {
    fun onAdStatusChanged(status: AdStatusHandler)
}
