package com.cleversolutions.ads.platforms

import androidx.annotation.Keep

/**
 * Single-method callback; the status details arrive as one string, not a typed object.
 */
@Keep
@Deprecated("This API has been moved to a separate library and will be removed in the future.")
interface CASBridgeStatusListener {

    /**
     * Ad status changed.
     *
     * @param data Ad status information.
     */
    fun onAdStatusChanged(data: String)

}
