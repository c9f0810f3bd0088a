package com.cleversolutions.ads

/**
 * Banner positions; the ordinal is the framework's position id and the bannerPosition attribute.
 */
enum class AdPosition {
    /**
     * The ordinal is the id, so reordering these entries changes every stored position.
     */
    TopCenter,
    TopLeft,
    TopRight,
    BottomCenter,
    BottomLeft,
    BottomRight,
    Center,
    Undefined
}
