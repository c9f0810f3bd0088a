package com.cleversolutions.ads

/**
 * Ad formats; the ordinal is the framework's type id and `1 shl ordinal` its bit in ad type masks.
 */
enum class AdType {
    /**
     * Reordering changes each type's id and mask bit. Native is bit 8, and 15 enables all four
     * types.
     */
    Banner,
    Interstitial,
    Rewarded,
    Native
}
