package com.cleversolutions.ads

import androidx.annotation.Keep

/**
 * Content of the last page ad, as the framework's JSON gives it.
 */
@Keep
class LastPageAdContent(
    var packageId: String = "",
    var name: String = "",
    var icon: String = "",
    var mainAssetURL: String = ""
)
