/*
 * Exposes CAS SDK settings as static, Java-callable properties and functions, and each one reads
 * or writes the object returned by CAS.getSettings(). The nullable boolean settings doNotSell,
 * consent and the children tag are also offered as an integer tri-state. On write, 1 means true, 2
 * means false and any other value means null; on read, null comes back as 0. applySettings decodes
 * a JSON string into the private InitInfo class with Gson and applies it inside a task passed to
 * CASHandler.post.
 */
package com.cleversolutions.ads.platforms

import android.util.Log
import androidx.annotation.Keep
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.google.gson.Gson

@Keep
@Deprecated("This API has been moved to a separate library and will be removed in the future.")
object CASBridgeSettings {

    @JvmStatic
    var nativeDebug: Boolean
        set(value) {
            // Nothing is stored here; the value always lives in the settings' debugMode.
            CAS.getSettings().debugMode = value
        }
        get() = CAS.getSettings().debugMode

    @JvmStatic
    fun setPluginPlatformName(name: String, version: String) {
        CAS.getSettings().setPluginPlatform(name, version)
    }

    @JvmStatic
    fun getSDKVersion(): String = CAS.getSDKVersion()

    @JvmStatic
    var doNotSellStatus: Int
        set(value) {
            // For example, 1 sets true and 2 sets false, while 0, 3 or -1 all clear the setting to
            // null.
            CAS.getSettings().doNotSell = when (value) {
                1 -> true
                2 -> false
                else -> null
            }
        }
        get() = when (CAS.getSettings().doNotSell) {
            // After a write of 3 this reads 0, not 3, because the stored null maps back to 0.
            true -> 1
            false -> 2
            else -> 0
        }

    @Deprecated("Use doNotSellStatus instead")
    @JvmStatic
    fun setDoNotSell(doNotSell: Boolean) {
        CAS.getSettings().doNotSell = doNotSell
    }

    /**
     * contentRating keeps no state: writes are ignored and reads always return 0.
     */
    @JvmStatic
    @Deprecated("Not used")
    var contentRating: Int
        get() = 0
        set(_) {}


    @JvmStatic
    var userConsentStatus: Int
        set(value) {
            // This writes the same consent setting as the Boolean consent property below, so the
            // two properties always agree.
            CAS.getSettings().consent = when (value) {
                1 -> true
                2 -> false
                else -> null
            }
        }
        get() = when (CAS.getSettings().consent) {
            true -> 1
            false -> 2
            else -> 0
        }

    @JvmStatic
    var consent: Boolean
        set(value) {
            CAS.getSettings().consent = value
        }
        get() = CAS.getSettings().consent == true


    @JvmStatic
    var taggedAudience: Int
        set(value) {
            // This uses the same tri-state mapping, passed through setTaggedForChildren.
            CAS.getSettings().setTaggedForChildren(when (value) {
                1 -> true
                2 -> false
                else -> null
            })
        }
        get() = when (CAS.getSettings().isTaggedForChildren()) {
            true -> 1
            false -> 2
            else -> 0
        }

    @Deprecated("Use taggedAudience instead.")
    @JvmStatic
    var taggedForChildren: Boolean
        set(value) {
            CAS.getSettings().setTaggedForChildren(value)
        }
        get() = CAS.getSettings().isTaggedForChildren() == true

    @JvmStatic
    fun setTestDeviceIds(testDeviceIds: MutableList<String>) {
        // The list is copied into a new HashSet, so duplicate IDs collapse into one.
        CAS.getSettings().testDeviceIDs = HashSet(testDeviceIds)
    }

    @JvmStatic
    var loadingMode: Int
        set(value) {
            // Any Throwable from the settings setter is logged under the tag CAS and swallowed, so
            // the caller never sees an error.
            try {
                CAS.getSettings().loadingMode = value
            } catch (e: Throwable) {
                Log.e("CAS", "Catched ", e)
            }
        }
        get() = CAS.getSettings().loadingMode

    @JvmStatic
    var mutedAdSounds: Boolean
        set(value) {
            CAS.getSettings().mutedAdSounds = value
        }
        get() = CAS.getSettings().mutedAdSounds

    @JvmStatic
    var analyticsCollectionEnabled: Boolean
        set(value) {
            CAS.getSettings().analyticsCollectionEnabled = value
        }
        get() = CAS.getSettings().analyticsCollectionEnabled


    @JvmStatic
    fun setInterstitialInterval(interval: Int) {
        CAS.getSettings().interstitialInterval = interval
    }

    @JvmStatic
    fun restartInterstitialInterval() {
        CAS.getSettings().restartInterstitialInterval()
    }

    @JvmStatic
    var refreshBannerDelay: Int
        set(value) {
            CAS.getSettings().bannerRefreshInterval = value
        }
        get() = CAS.getSettings().bannerRefreshInterval


    @JvmStatic
    fun allowInterInsteadOfRewarded(allow: Boolean) {
        CAS.getSettings().setAllowInterstitialAdsWhenVideoCostAreLower(allow)
    }

    @JvmStatic
    fun applySettings(json: String) {
        CASHandler.post {
            try {
                // Every InitInfo parameter has a default, so the class gets a no-argument
                // constructor. JSON keys that are missing keep those defaults, such as loadingMode
                // 2 and bannerRefresh -1. A parse failure is caught below before any setting is
                // touched.
                val init = Gson().fromJson(json, InitInfo::class.java)
                // The analytics, debug and muted flags are always overwritten; when they are
                // absent from the JSON they become false.
                CAS.getSettings().analyticsCollectionEnabled = init.analytics
                CAS.getSettings().debugMode = init.debugMode
                // 0 (the default) leaves the flag unchanged. Any positive value sets it, and only
                // 1 makes it true, as in the tri-state code.
                if (init.childrenTagged > 0)
                    CAS.getSettings().setTaggedForChildren(init.childrenTagged == 1)
                // Positive ccpa sets doNotSell, true only for 1 (opt out of sale); 0 keeps it.
                if (init.ccpa > 0)
                    CAS.getSettings().doNotSell = (init.ccpa == 1)
                CAS.getSettings().mutedAdSounds = init.muted
                // bannerRefresh defaults to -1, so the interval changes only when the JSON
                // supplies a positive value.
                if (init.bannerRefresh > 0)
                    CAS.getSettings().bannerRefreshInterval = init.bannerRefresh

                // This goes through the loadingMode property, so an error there is logged by its
                // own catch. Because it runs last, the earlier settings are already applied.
                loadingMode = init.loadingMode
            } catch (e: Throwable) {
                Log.e("CAS", "Catched ", e)
            }
        }
    }

    @Keep
    private class InitInfo(
        var analytics: Boolean = false,
        var debugMode: Boolean = false,
        var loadingMode: Int = 2,
        var childrenTagged: Int = 0,
        var ccpa: Int = 0,
        var muted: Boolean = false,
        var bannerRefresh: Int = -1
    )
}
