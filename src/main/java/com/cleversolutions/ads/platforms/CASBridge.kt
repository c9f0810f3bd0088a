package com.cleversolutions.ads.platforms

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.Logger
import com.google.gson.Gson
import org.json.JSONObject

@Keep
@Deprecated("This API has been moved to a separate library and will be removed in the future.",
    ReplaceWith(""))
class CASBridge : AdStatusListener {

    private companion object {
        private val adTypes = AdType.values()
        private val adPositions = AdPosition.values()
        private var cacheManagers: MutableMap<String, CASBridge> = LinkedHashMap()

        fun toAdType(type: Int, method: String): AdType? {
            // Only indices 0 until adTypes.size are valid. Anything else is logged and the caller
            // gets null, so the ad type is skipped.
            return if (type in 0 until adTypes.size)
                adTypes[type]
            else {
                Logger.error("CASBridge.$method skipped. Not found AdType by index $type.")
                null
            }
        }

        /**
         * Malformed JSON is logged and replaced with default InitInfo: ad types 15, banner 320x50
         * at BottomCenter, demo off.
         */
        fun parseInitInfo(json: String): InitInfo {
            try {
                return Gson().fromJson(json, InitInfo::class.java)
            } catch (e: Throwable) {
                Logger.error(e)
            }
            return InitInfo()
        }
    }

    private var banner: CASBannerView
    private var bannerActiveSize: AdSize
    private var bannerListener: AdCallback? = null
    private var interstitialListener: AdCallback? = null
    private var rewardedListener: AdCallback? = null
    private var visibleToggleJob: CASJob? = null
    private var bannerAttached = false
    private val manager: MediationManager
    private val statusChangeListeners: CASEvent<CASBridgeStatusListener>
    val activity: Activity

    /**
     * Constructor for CASBridge.
     * @param activity The current activity.
     * @param appID The application ID.
     * @param adTypes The types of ads supported.
     * @param pluginName The name of the plugin.
     * @param pluginVersion The version of the plugin.
     * @param demoMode Whether the demo mode is enabled.
     */
    @SuppressLint("MissingPermission")
    constructor(activity: Activity, appID: String?, adTypes: Int,
                pluginName: String?, pluginVersion: String?, demoMode: Int) : this(activity,
            InitInfo(appID, adTypes, pluginName, pluginVersion, demoMode))

    constructor(activity: Activity, info: InitInfo) : this(activity,
            info.appID, info.adTypes, info.demoMode == 1, null) {
        CAS.settings.setPluginPlatform(info.pluginName, info.pluginVersion)
        // Positions outside the AdPosition range are ignored, and the banner keeps BottomCenter
        // from the main constructor.
        if (info.bPosition > -1 && info.bPosition < adPositions.size)
            banner.position = adPositions[info.bPosition]
        setBannerSize(info.bSizeW, info.bSizeH)
    }

    constructor(activity: Activity, json: String) : this(activity, parseInitInfo(json))

    @SuppressLint("MissingPermission")
    constructor(
        activity: Activity,
        appID: String?,
        adTypes: Int,
        demoMode: Boolean,
        listener: OnInitializationListener?
    ) {
        this.activity = activity
        statusChangeListeners = CASEvent()
        manager = CAS.initialize(activity, appID, adTypes, demoMode, listener)
        banner = CASBannerView(activity, manager, AdPosition.BottomCenter)
        bannerActiveSize = manager.bannerSize
        // The bridge is registered under its manager ID. freeManager removes that entry again.
        cacheManagers[manager.managerID] = this
    }

    private fun adStatusHandlerToString(status: AdStatusHandler?, typeId: Int): String {
        // Any handler that is not a MediationAgent, or a null one, is reported with only its type
        // and an empty name.
        return if (status is MediationAgent) "{" +
                "\"type\":$typeId," +
                "\"name\":\"${status.identifier}\"," +
                "\"state\":${status.getCurrStatus()}," +
                "\"ready\":${if (status.isAdCached) 1 else 0}," +
                "\"error\":${JSONObject.quote(status.error)}," +
                "\"version\":\"${status.versionInfo}\"" +
                "}" else "{\"type\":$typeId,\"name\":\"\"}"
    }

    /**
     * Adds a listener for ad loading events.
     * @param listener The listener to add.
     */
    fun addAdLoadListener(listener: AdLoadCallback) {
        manager.onAdLoadEvent.add(listener)
    }

    /**
     * Adds a listener for status change events.
     * @param listener The listener to add.
     */
    fun addStatusChangedListener(listener: CASBridgeStatusListener) {
        // The bridge subscribes to the manager only when the first bridge listener arrives, so the
        // manager holds a single reference to this bridge however many listeners are added.
        if (statusChangeListeners.isEmpty())
            manager.onStatusChanged.add(this)
        statusChangeListeners.add(listener)
    }

    /**
     * Enables or disables an ad type.
     * @param type The ID of the ad type.
     * @param enable Whether to enable or disable the ad type.
     */
    fun enableAd(type: Int, enable: Boolean) {
        toAdType(type, "enableAd")?.let {
            manager.setEnabled(it, enable)
        }
    }

    /**
     * Frees the resources used by the manager.
     */
    fun freeManager() {
        // The teardown is posted through CASHandler rather than run in place, so it happens after
        // work that was queued earlier.
        CASHandler.post {
            manager.onStatusChanged.clear()
            manager.onAdLoadEvent.clear()
            statusChangeListeners.clear()
            // All three ad types are disabled before the bridge's listeners are dropped, so no
            // further loads start for this manager.
            manager.setEnabled(AdType.Banner, false)
            manager.setEnabled(AdType.Interstitial, false)
            manager.setEnabled(AdType.Rewarded, false)
            banner.listener = null
            bannerListener = null
            interstitialListener = null
            rewardedListener = null
            cacheManagers.remove(manager.managerID)
        }
    }

    /**
     * Returns the height of the banner.
     * @return The height of the banner.
     */
    fun getBannerHeight(): Int = bannerActiveSize.height

    /**
     * Returns the height of the banner in pixels.
     * @return The height of the banner in pixels.
     */
    fun getBannerHeightInPixels(): Int = bannerActiveSize.heightPixels(activity)

    /**
     * Returns the ID of the position where the banner is located.
     * @return The ID of the position where the banner is located.
     */
    fun getBannerPositionId(): Int = banner.position.ordinal

    /**
     * Returns the width of the banner.
     * @return The width of the banner.
     */
    fun getBannerWidth(): Int = bannerActiveSize.width

    /**
     * Returns the width of the banner in pixels.
     * @return The width of the banner in pixels.
     */
    fun getBannerWidthInPixels(): Int = bannerActiveSize.widthPixels(activity)

    /**
     * Returns the types of enabled ads.
     * @return The types of enabled ads.
     */
    @Deprecated("")
    fun getEnabledAdTypes(): Int = manager.enabledAdTypes

    /**
     * Returns the name of the last active mediation for a specific type of ad.
     * @param type The ID of the ad type.
     * @return The name of the last active mediation.
     */
    fun getLastActiveMediation(type: Int): String = toAdType(type, "getLastActiveMediation")
            ?.let { manager.getLastActiveMediation(it) } ?: ""

    /**
     * Returns the mediation order for a specific type of ad as a JSON string.
     * @param type The ID of the ad type.
     * @return The mediation order as a JSON string.
     *
     * Example:
     * {"infos": [
     *     {"name": "AdMob"},
     *     {"name": "Meta"},
     *     {"name": "Unity"}
     * ]}
     */
    fun getMediationOrder(type: Int): String = toAdType(type, "getMediationOrder")
            ?.let { adType ->
                manager.getMediationOrder(adType).let {
                    var json = "{\"infos\":["
                    for ((index, info) in it.withIndex()) {
                        // A comma goes before every entry except the first. An empty order gives
                        // {"infos":[]}.
                        if (index > 0) json += ","
                        json += "{\"name\":\"${info.identifier}\"}"
                    }
                    json + "]}"
                }
            } ?: ""

    /**
     * Returns the status of mediation for a specific type of ad as a JSON string.
     * @param type The ID of the ad type.
     * @return The status of mediation as a JSON string.
     *
     * Example:
     * {"infos": [
     *      {
     *       "type": 4,
     *       "name":"AdMob",
     *       "state": 1,
     *       "ready": 0,
     *       "error": "",
     *       "version": "1.3.1"
     *      },
     *      {
     *       ...
     *      }
     * ]}
     *
     */
    fun getMediationStatus(type: Int): String = toAdType(type, "getMediationStatus")
            ?.let { adType ->
                manager.getMediationStatus(adType).let {
                    var json = "{\"infos\":["
                    for ((index, info) in it.withIndex()) {
                        // Every entry is tagged with the requested type ID rather than a type read
                        // from the handler.
                        if (index > 0) json += ","
                        json += adStatusHandlerToString(info, type)
                    }
                    json + "]}"
                }
            } ?: ""

    /**
     * Hides the banner.
     */
    fun hideBanner() {
        visibleToggleJob?.cancel()
        // Any pending show or hide job is cancelled first, so when calls come quickly the last one
        // decides visibility. The view is only hidden if it was ever attached.
        visibleToggleJob = CASHandler.main {
            Logger.debug("CASBanner.hideBanner main thread")
            if (bannerAttached)
                banner.visibility = View.GONE
        }
    }

    /**
     * Returns whether an ad of a specific type is ready.
     * @param type The ID of the ad type.
     * @return Whether an ad of a specific type is ready.
     */
    fun isAdReady(type: Int): Boolean {
        // An unknown type ID is reported as not ready rather than throwing.
        return toAdType(type, "isAdReady")?.let { manager.isAdReady(it) } ?: false
    }

    /**
     * Returns whether an ad of a specific type is enabled.
     * @param type The ID of the ad type.
     * @return Whether an ad of a specific type is enabled.
     */
    fun isEnabled(type: Int): Boolean {
        // An unknown type ID is reported as disabled.
        return toAdType(type, "isEnabled")?.let { manager.isEnabled(it) } ?: false
    }

    /**
     * Loads an ad of a specific type.
     * @param type The ID of the ad type.
     */
    fun loadAd(type: Int) {
        // Types are matched by AdType ordinal, so these IDs follow the order in which the enum
        // declares them.
        if (type == AdType.Banner.ordinal)
            banner.loadNextAd()
        else if (type == AdType.Interstitial.ordinal)
            manager.loadInterstitial()
        else if (type == AdType.Rewarded.ordinal)
            manager.loadRewardedVideo()
        else
            Logger.warning("Framework bridge call load ad for unknown type id: $type")
    }

    /**
     * Forwards the status change as JSON to every registered bridge listener.
     */
    override fun onAdStatusChanged(status: AdStatusHandler) {
        val json = adStatusHandlerToString(status, status.adType.ordinal)
        var node = statusChangeListeners.root
        while (node != null) {
            // The next node is saved before calling the listener, so a listener that removes
            // itself during the callback does not break the walk. Each call is wrapped so that one
            // throwing listener still lets the rest receive the same JSON.
            val next = node.next
            try {
                node.value.onAdStatusChanged(json)
            } catch (e: Throwable) {
                Log.e("CAS", "Catched SafeEvent", e)
            }
            node = next
        }
    }

    /**
     * Removes a listener for ad loading events.
     * @param listener The listener to remove.
     */
    fun removeAdLoadListener(listener: AdLoadCallback) {
        manager.onAdLoadEvent.remove(listener)
    }

    /**
     * Removes a listener for status changes.
     * @param listener The listener to remove.
     */
    fun removeStatusChangedListener(listener: CASBridgeStatusListener) {
        statusChangeListeners.remove(listener)
        // This mirrors the subscription in addStatusChangedListener: the bridge unsubscribes once
        // the last listener is gone, so a later add subscribes it again.
        if (statusChangeListeners.isEmpty())
            manager.onStatusChanged.remove(this)
    }

    /**
     * Refreshes the banner view.
     * @param positionID The ID of the banner position.
     * @param w The width of the banner.
     * @param h The height of the banner.
     */
    fun refreshBannerView(positionID: Int, w: Int, h: Int) {
        // The position is changed only when it differs, but the size is always passed on, and
        // setBannerSize itself skips sizes that do not change anything.
        if (getBannerPositionId() != positionID)
            setBannerPositionId(positionID)
        setBannerSize(w, h)
    }

    /**
     * Sets the position of the banner.
     * @param value The ID of the banner position.
     */
    fun setBannerPositionId(value: Int) {
        banner.position =
            try {
                // An out-of-range index throws. The exception is caught and the method returns
                // early, so the position stays as it was.
                adPositions[value]
            } catch (ignore: Exception) {
                Logger.error("Framework bridge call change banner position with unknown id: $value")
                return
            }
    }


    /**
     * Sets the size of the banner.
     * @param w The width of the banner in dp or "smart banner":
     *
     * -1 - Adaptive Banner Screen Width
     *
     * 1 - Smart Banner Width
     *
     * 320 - small banner size
     *
     * 728 - big banner size
     *
     * 300 - medium rectangle size
     *
     * @param h The height of the banner in dp or "smart banner":
     *
     * -1 - Adaptive Banner Screen Height
     *
     * 1 - Smart Banner Height
     *
     * 50 - small banner size
     *
     * 90 - big banner size
     *
     * 250 - medium rectangle size
     */
    fun setBannerSize(w: Int, h: Int) {
        // A width and height of 0 means "keep the current size", so nothing is changed.
        if (w == 0 && h == 0)
            return
        if (w == -1 && h == -1) {
            // An adaptive size is computed only when the current one is not adaptive already, so
            // repeated -1,-1 calls keep the first adaptive size.
            if (!bannerActiveSize.isAdaptive) {
                bannerActiveSize = AdSize.getAdaptiveBannerInScreen(activity)
                manager.setBannerSize(bannerActiveSize)
            }
            return
        }
        val newSize =
            if (w == 1 && h == 1) {
                AdSize.getSmartBanner(activity)
            } else if (w == 320 && h == 50) {
                AdSize.BANNER
            } else if (w == 728 && h == 90) {
                AdSize.LEADERBOARD
            } else if (w == 300 && h == 250) {
                AdSize.MEDIUM_RECTANGLE
            } else {
                // Unknown sizes fall back to the default size
                AdSize.getDefault()
            }
        // Width and height are compared instead of the object, so picking a different size with
        // the same dimensions does not reset the manager's banner.
        if (bannerActiveSize.width != newSize.width || bannerActiveSize.height != newSize.height) {
            manager.setBannerSize(newSize)
            bannerActiveSize = newSize
        }
    }

    /**
     * Sets the ID of the banner size.
     * @param sizeId The ID of the banner size.
     *
     * 1 - Regular banner (320x50 dp)
     *
     * 2 - Adaptive banner (fill screen width, any height)
     *
     * 3 - Smart banner (fill screen width with standard height)
     *
     * 4 - Leaderboard (728x90 dp)
     *
     * 5 - Medium Rectangle (300x250 dp)
     */
    fun setBannerSizeId(sizeId: Int) {
        val size = when(sizeId) {
            1 -> AdSize.BANNER
            2 -> AdSize.getAdaptiveBannerInScreen(activity)
            3 -> AdSize.getSmartBanner(activity)
            4 -> AdSize.LEADERBOARD
            5 -> AdSize.MEDIUM_RECTANGLE
            else -> {
                Logger.warning("Framework bridge call change banner size with unknown id: $sizeId")
                return
            }
        }
        // Unlike setBannerSize, this compares the size objects themselves, so the manager is told
        // only when the size actually changes.
        if (size != bannerActiveSize) {
            bannerActiveSize = size
            manager.setBannerSize(bannerActiveSize)
        }
    }

    /**
     * Sets the last page ad content.
     * @param contentJson The last page ad content as a JSON string.
     * Example:
     * {"packageId": "com.game.example","name": "Example Game","icon": "URL_Icon","mainAssetURL": "Image URL"}
     */
    fun setLastPageAdContent(contentJson: String?) {
        // A null or empty string clears the content. A parse failure only logs and keeps whatever
        // content was set before.
        if (contentJson.isNullOrEmpty()) {
            manager.setLastPageAdContent(null)
            return
        }
        try {
            manager.setLastPageAdContent(Gson().fromJson(contentJson, LastPageAdContent::class.java))
        } catch (e: Throwable) {
            Logger.error(e, "Last Page Ad Content")
        }
    }

    /**
     * Sets the listeners for ad events.
     * @param bannerListener The listener for banner ad events.
     * @param interListener The listener for interstitial ad events.
     * @param rewardedListener The listener for rewarded ad events.
     */
    fun setListeners(bannerListener: AdCallback?,
                     interListener: AdCallback?, rewardedListener: AdCallback?) {
        // These listeners are only used by the next show. A banner that is already showing keeps
        // its listener until it is shown again.
        this.bannerListener = bannerListener
        this.interstitialListener = interListener
        this.rewardedListener = rewardedListener
    }

    /**
     * Displays an ad.
     * @param type The type of ad to display.
     * @param callback The callback for the ad event.
     */
    fun show(type: Int, callback: AdCallback?) {
        if (type == AdType.Banner.ordinal)
            // The given callback replaces the stored one even when it is null, which clears that
            // listener.
            bannerListener = callback
        else if (type == AdType.Interstitial.ordinal)
            interstitialListener = callback
        else if (type == AdType.Rewarded.ordinal)
            rewardedListener = callback
        else
            Logger.warning("Framework bridge call load ad for unknown type id: $type")
        // The ad is shown even when the type ID is unknown. showAd then logs that ID.
        showAd(type)
    }

    /**
     * Displays an ad without provide ad callback.
     * @param type The type of ad to display.
     */
    fun showAd(type: Int) {
        if (type == AdType.Banner.ordinal) {
            visibleToggleJob?.cancel()
            visibleToggleJob = CASHandler.main {
                Logger.debug("CASBridge.show banner main thread")
                // The listener is read when the main-thread job runs, so a callback passed to
                // show() just before is the one used.
                banner.listener = bannerListener
                if (bannerAttached)
                    banner.visibility = View.VISIBLE
                else {
                    // The banner is added to the activity's content only once, with MATCH_PARENT
                    // in both directions (-1). Later shows just make it visible again.
                    activity.addContentView(banner, ViewGroup.LayoutParams(-1, -1))
                    bannerAttached = true
                }
                banner.bringToFront()
                // Assigning the position to itself applies the layout again after the view has
                // been attached or brought to the front.
                banner.position = banner.position
            }
        } else if (type == AdType.Interstitial.ordinal)
            manager.show(AdType.Interstitial, interstitialListener)
        else if (type == AdType.Rewarded.ordinal)
            manager.show(AdType.Rewarded, rewardedListener)
        else
            Logger.warning("Framework bridge call show ad for unknown type id: $type")
    }

    /**
     * Toggles the ignore mode for a specific ad type and ad network.
     * @param type The ID of the ad type.
     * @param identifier The identifier of the ad network.
     */
    fun toggleIgnoreModeFor(type: Int, identifier: String) {
        toAdType(type, "toggleIgnoreModeFor")?.let { adType ->
            val index = manager.getMediationOrder(adType).indexOfFirst { it.identifier == identifier }
            // The index found in the mediation order is used to read the status list, so both
            // lists must list the networks in the same order. A negative index means the
            // identifier is absent, and the call only logs it.
            val handler = if (index < 0) null else manager.getMediationStatus(adType)[index]
            if (handler != null)
                handler.toggleIgnoreMode()
            else
                Logger.error("Ad Layer toggle ignore mode skipped. $identifier not found for $adType")
        }
    }

    /**
     * The initialization information.
     */
    @Keep
    class InitInfo(
            var appID: String? = null, // The app ID.
            var adTypes: Int = 15, // The ad types to initialize.
            var pluginName: String? = null, // The plugin name.
            var pluginVersion: String? = null, // The plugin version.
            var demoMode: Int = 0, // The demo mode.
            var bPosition: Int = AdPosition.BottomCenter.ordinal, // The banner position.
            var bSizeW: Int = 320, // The width of the banner.
            var bSizeH: Int = 50, // The height of the banner.
    )
}
