package com.cleversolutions.ads.mediation

/**
 * Load modes of mediation adapters.
 */
object MediationLoadMode {
    /**
     * Unknown mode.
     */
    const val Unknown = 0

    /**
     * Default mode.
     */
    const val Default = 1

    /**
     * Single request mode.
     */
    const val SingleRequest = 2

    /**
     * Single cache mode.
     */
    const val SingleCache = 3
}
