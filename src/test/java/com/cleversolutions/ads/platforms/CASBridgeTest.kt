/*
 * Events records each callback it gets as a plain string. CASBridgeTest drives CASBridge, which
 * takes ad types as ordinals and settings as JSON, through manager setup, loading and showing,
 * banner placement and sizing, ignore mode, status listeners, freeing the manager and last-page
 * content. Each test builds its bridge on a fresh activity and runs main-looper tasks with idle.
 * It then checks the Events log, the banner views under android.R.id.content, or the JSON the
 * bridge returns. Interval settings go to the global CAS.settings and are reset after each test.
 */
package com.cleversolutions.ads.platforms

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.chartboost.sdk.ads.Banner
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.basement.CASHandler
import com.pelvinix.goodnight.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Records every callback as the game's scripts would receive it. */
class Events : AdCallback, AdLoadCallback, CASBridgeStatusListener {
    /**
     * Callbacks are appended in the order they arrive, as fixed strings that the tests compare
     * against.
     */
    val log = ArrayList<String>()
    override fun onShown(ad: AdStatusHandler) { log += "shown ${ad.identifier}" }
    override fun onShowFailed(message: String) { log += "failed" }
    override fun onClicked() { log += "clicked" }
    override fun onComplete() { log += "complete" }
    override fun onClosed() { log += "closed" }
    override fun onAdLoaded(type: AdType) { log += "loaded $type" }
    override fun onAdFailedToLoad(type: AdType, error: String?) { log += "no fill $type" }
    /**
     * Status changes append their raw JSON, so tests pick these entries out by a leading brace.
     */
    override fun onAdStatusChanged(data: String) { log += data }
}

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CASBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a bridge from "{}" by default and registers the recorder for load callbacks only.
     */
    private fun bridge(json: String = "{}") = CASBridge(activity, json).also { it.addAdLoadListener(events) }

    /**
     * Counts only the direct CASBannerView children of the content view, so tests can check that
     * the bridge adds a single banner.
     */
    private fun bannerViews() = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<CASBannerView>()
    }

    /**
     * Parses the status JSON for a type ordinal and returns the entry at index in its infos array.
     */
    private fun status(bridge: CASBridge, type: Int, index: Int) =
        JSONObject(bridge.getMediationStatus(type)).getJSONArray("infos").getJSONObject(index)

    @After
    fun resetSettings() {
        CAS.settings.interstitialInterval = 0
        CAS.settings.bannerRefreshInterval = 0
    }

    @Test
    fun initInfoSetsUpTheManagerAndBanner() {
        // adTypes 7 becomes the enabled mask, 728 by 90 becomes LEADERBOARD, and bPosition 6 reads
        // back as the Center ordinal.
        val bridge = CASBridge(activity, """{"appID":"app1","adTypes":7,"pluginName":"Unity","pluginVersion":"2.0","bPosition":6,"bSizeW":728,"bSizeH":90}""")
        val manager = CAS.getManager()!!
        assertEquals("app1", manager.managerID)
        assertEquals(7, manager.enabledAdTypes)
        assertEquals("Unity", CAS.settings.pluginPlatformName)
        assertEquals(AdSize.LEADERBOARD, manager.bannerSize)
        assertEquals(AdPosition.Center.ordinal, bridge.getBannerPositionId())

        // Cut-off JSON still builds a manager, which falls back to mask 15, bottom center and a
        // 320 by 50 banner.
        val defaults = CASBridge(activity, """{"appID":""")
        assertEquals(15, CAS.getManager()!!.enabledAdTypes)
        assertEquals(AdPosition.BottomCenter.ordinal, defaults.getBannerPositionId())
        assertEquals(320, defaults.getBannerWidth())
        assertEquals(50, defaults.getBannerHeight())

        CASBridge(activity, "app2", 2, "Unity", "2.0", 1)
        assertEquals("app2", CAS.getManager()!!.managerID)
        var initialized: Boolean? = null
        // The listener is called before the constructor returns, since initialized is checked with
        // no idle in between.
        CASBridge(activity, "app3", 4, false, object : OnInitializationListener {
            override fun onInitialization(success: Boolean, error: String?) { initialized = success }
        })
        assertEquals(true, initialized)
        assertEquals(4, CAS.getManager()!!.enabledAdTypes)
    }

    @Test
    fun fullscreenAdsLoadShowAndKeepTheInterval() {
        val bridge = bridge()
        bridge.loadAd(AdType.Interstitial.ordinal)
        bridge.loadAd(AdType.Rewarded.ordinal)
        idle()
        assertEquals(listOf("loaded Interstitial", "loaded Rewarded"), events.log)
        assertTrue(bridge.isAdReady(AdType.Interstitial.ordinal))

        events.log.clear()
        bridge.show(AdType.Interstitial.ordinal, events)
        bridge.show(AdType.Rewarded.ordinal, events)
        idle()
        // Each close is followed by a reload of the same type, and complete is reported for the
        // rewarded ad only.
        assertEquals(listOf("shown Chartboost", "closed", "loaded Interstitial",
            "shown Chartboost", "complete", "closed", "loaded Rewarded"), events.log)
        assertEquals("Chartboost", bridge.getLastActiveMediation(AdType.Interstitial.ordinal))

        // With a 10 second interval, a show right after the last interstitial fails. Restarting
        // the interval after 10 seconds means 9 more seconds are not enough, and 1 more second
        // lets the show succeed.
        CASBridgeSettings.setInterstitialInterval(10)
        events.log.clear()
        // showAd takes no callback, yet its results land in events, the callback given to the
        // earlier show calls.
        bridge.showAd(AdType.Interstitial.ordinal)
        assertEquals(listOf("failed"), events.log)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        CASBridgeSettings.restartInterstitialInterval()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        bridge.showAd(AdType.Interstitial.ordinal)
        assertEquals(listOf("failed", "failed"), events.log)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bridge.showAd(AdType.Interstitial.ordinal)
        assertEquals("shown Chartboost", events.log[2])

        val other = Events()
        // The third listener slot receives the rewarded show.
        bridge.setListeners(null, null, other)
        bridge.showAd(AdType.Rewarded.ordinal)
        assertEquals("shown Chartboost", other.log.first())

        // The ordinals -1 and 9 name no ad type. Load and show must pass over them, they are never
        // ready, and they report an empty mediation name.
        for (unknown in listOf(-1, 9)) {
            bridge.loadAd(unknown)
            bridge.show(unknown, events)
            assertFalse(bridge.isAdReady(unknown))
            assertEquals("", bridge.getLastActiveMediation(unknown))
        }
    }

    @Test
    fun bannerIsAddedOnceAtItsPositionAndSize() {
        // With a 5 second refresh, the ad under the banner is a new Banner instance once that much
        // looper time has passed.
        CAS.settings.bannerRefreshInterval = 5
        val bridge = bridge("""{"bPosition":0}""")
        bridge.showAd(AdType.Banner.ordinal)
        idle()
        val banner = bannerViews().single()
        // bPosition 0 places the banner at the top center.
        assertEquals(Gravity.TOP or Gravity.CENTER, banner.gravity)
        val ad = banner.getChildAt(0) as Banner
        assertEquals(AdSize.BANNER.widthPixels(activity), ad.layoutParams.width)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNotSame(ad, banner.getChildAt(0))
        assertTrue(banner.getChildAt(0) is Banner)

        // Hiding empties and hides the same banner view, and showing again reuses it rather than
        // adding a second one.
        bridge.hideBanner()
        idle()
        assertEquals(View.GONE, banner.visibility)
        assertEquals(0, banner.childCount)
        bridge.showAd(AdType.Banner.ordinal)
        idle()
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(banner.getChildAt(0) is Banner)
        assertEquals(1, bannerViews().size)

        bridge.setBannerPositionId(AdPosition.BottomRight.ordinal)
        // An unknown position id such as 42 is ignored, so BottomRight stays.
        bridge.setBannerPositionId(42)
        assertEquals(AdPosition.BottomRight.ordinal, bridge.getBannerPositionId())
        bridge.refreshBannerView(AdPosition.BottomLeft.ordinal, 728, 90)
        assertEquals(AdPosition.BottomLeft.ordinal, bridge.getBannerPositionId())
        assertEquals(728, bridge.getBannerWidth())
        // A zero size leaves the 728 by 90 from refreshBannerView in place.
        bridge.setBannerSize(0, 0)
        assertEquals(90, bridge.getBannerHeight())
        bridge.setBannerSize(300, 250)
        assertEquals(AdSize.MEDIUM_RECTANGLE, CAS.getManager()!!.bannerSize)
        assertEquals(AdSize.MEDIUM_RECTANGLE.heightPixels(activity), bridge.getBannerHeightInPixels())
        // 1 by 1 selects the smart banner, -1 by -1 an adaptive size, and an unknown size such as
        // 5 by 5 falls back to BANNER.
        bridge.setBannerSize(1, 1)
        assertEquals(AdSize.getSmartBanner(activity), CAS.getManager()!!.bannerSize)
        bridge.setBannerSize(-1, -1)
        assertTrue(CAS.getManager()!!.bannerSize.isAdaptive)
        bridge.setBannerSize(728, 90)
        bridge.setBannerSize(5, 5)
        assertEquals(AdSize.BANNER, CAS.getManager()!!.bannerSize)
        // After these two id calls, the width is 300, the medium rectangle's width.
        bridge.setBannerSizeId(5)
        bridge.setBannerSizeId(8)
        assertEquals(300, bridge.getBannerWidth())
        assertEquals(AdSize.MEDIUM_RECTANGLE.widthPixels(activity), bridge.getBannerWidthInPixels())
    }

    @Test
    fun bannerSizeChangeSwapsTheShownAdOnTheMainThreadAndKeepsIgnoreMode() {
        val bridge = bridge()
        bridge.showAd(AdType.Banner.ordinal)
        idle()
        val banner = bannerViews().single()
        // Chartboost is put into ignore mode for banners, so the ad shown after the size change
        // must come from another network.
        bridge.toggleIgnoreModeFor(AdType.Banner.ordinal, "Chartboost")
        bridge.setBannerSizeId(3)
        bridge.setBannerSizeId(2)
        // The size is set from a worker thread. Right after join, the manager still has the
        // adaptive size left by the id calls, and the swap happens only when the main looper runs.
        Thread { bridge.setBannerSize(300, 250) }.apply { start(); join() }
        assertTrue(CAS.getManager()!!.bannerSize.isAdaptive)
        idle()
        // One child remains; it is not a Chartboost Banner and has the medium rectangle's pixel
        // height, so ignore mode held across the size change.
        assertEquals(1, banner.childCount)
        assertFalse(banner.getChildAt(0) is Banner)
        assertEquals(AdSize.MEDIUM_RECTANGLE.heightPixels(activity), banner.getChildAt(0).layoutParams.height)
    }

    @Test
    fun bannerViewFromXmlShowsWhileShownAndHidesOnDetach() {
        bridge()
        // The XML attributes alone set the manager's size to a medium rectangle when the view is
        // constructed, and they set center gravity.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bannerSize, "MediumRectangle")
            .addAttribute(R.attr.bannerPosition, "Center").build()
        val banner = CASBannerView(activity, attrs)
        assertEquals(AdSize.MEDIUM_RECTANGLE, CAS.getManager()!!.bannerSize)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        content.addView(banner)
        idle()
        assertEquals(Gravity.CENTER, banner.gravity)
        assertTrue(banner.getChildAt(0) is Banner)
        // Hiding the view drops its ad, showing it brings an ad back, and detaching it from the
        // content view empties it again.
        banner.visibility = View.INVISIBLE
        idle()
        assertEquals(0, banner.childCount)
        banner.visibility = View.VISIBLE
        idle()
        assertTrue(banner.getChildAt(0) is Banner)
        content.removeView(banner)
        idle()
        assertEquals(0, banner.childCount)
    }

    @Test
    fun disabledTypeDoesNotLoad() {
        val bridge = bridge()
        bridge.enableAd(AdType.Interstitial.ordinal, false)
        assertFalse(bridge.isEnabled(AdType.Interstitial.ordinal))
        // Clearing the interstitial bit, 1 shl 1 = 2, turns mask 15 into 13.
        assertEquals(13, bridge.getEnabledAdTypes())
        bridge.loadAd(AdType.Interstitial.ordinal)
        idle()
        // A disabled type logs neither loaded nor no fill.
        assertTrue(events.log.isEmpty())
        bridge.enableAd(AdType.Interstitial.ordinal, true)
        assertEquals(15, bridge.getEnabledAdTypes())
    }

    @Test
    fun mediationOrderStatusIgnoreModeAndStatusListeners() {
        val bridge = bridge()
        assertEquals("""{"infos":[{"name":"Chartboost"},{"name":"Kidoz"},{"name":"SuperAwesome"},{"name":"PSVTarget"}]}""",
            bridge.getMediationOrder(AdType.Rewarded.ordinal))
        assertEquals(4, JSONObject(bridge.getMediationStatus(2)).getJSONArray("infos").length())
        val first = status(bridge, 1, 0)
        // Status entries carry type, name, state, ready, error and version; before any load, the
        // first entry has state 0 and is not ready.
        assertEquals(listOf(1, "Chartboost", 0, 0, "", "9.3.0"),
            listOf("type", "name", "state", "ready", "error", "version").map { first.get(it) })

        // One listener removes itself and another throws during dispatch, yet events, registered
        // after them, must still get the change.
        val selfRemoving = object : CASBridgeStatusListener {
            override fun onAdStatusChanged(data: String) = bridge.removeStatusChangedListener(this)
        }
        bridge.addStatusChangedListener(object : CASBridgeStatusListener {
            override fun onAdStatusChanged(data: String) = throw IllegalStateException()
        })
        bridge.addStatusChangedListener(selfRemoving)
        bridge.addStatusChangedListener(events)
        bridge.toggleIgnoreModeFor(1, "Chartboost")
        bridge.toggleIgnoreModeFor(1, "Unknown")
        // Ignoring a known network sends exactly one status change, and the unknown name sends
        // none.
        assertEquals(1, events.log.size)
        assertEquals("Chartboost", JSONObject(events.log[0]).getString("name"))

        bridge.loadAd(AdType.Interstitial.ordinal)
        idle()
        // With the first entry ignored, the interstitial loads from the second, and a status
        // change with ready 1 reaches events.
        assertEquals(0, status(bridge, 1, 0).getInt("ready"))
        assertEquals(1, status(bridge, 1, 1).getInt("ready"))
        assertTrue(events.log.any { it.startsWith("{") && JSONObject(it).getInt("ready") == 1 })

        bridge.removeStatusChangedListener(events)
        // The throwing listener is still registered, so the manager's list is not empty, and a
        // second removal of events does nothing.
        assertFalse(CAS.getManager()!!.onStatusChanged.isEmpty())
        bridge.removeStatusChangedListener(events)
        bridge.addStatusChangedListener(events)
        // freeManager runs on CASHandler, and the posted countdown waits for it.
        bridge.freeManager()
        val done = CountDownLatch(1)
        CASHandler.post { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        assertTrue(CAS.getManager()!!.onStatusChanged.isEmpty())
        assertTrue(CAS.getManager()!!.onAdLoadEvent.isEmpty())
        // After freeing, every listener is gone and only the Native bit, 1 shl its ordinal, stays
        // enabled.
        assertEquals(AdType.Native.ordinal.let { 1 shl it }, CAS.getManager()!!.enabledAdTypes)
    }

    @Test
    fun lastPageAdContent() {
        val bridge = bridge()
        val manager = CAS.getManager()!!
        // The JSON sets the manager's last-page content. A cut-off JSON leaves the earlier value
        // in place, and an empty string clears it to null.
        bridge.setLastPageAdContent("""{"packageId":"com.game.example","name":"Example Game"}""")
        assertEquals("com.game.example", manager.lastPageAdContent.packageId)
        bridge.setLastPageAdContent("""{"packageId":""")
        assertEquals("Example Game", manager.lastPageAdContent.name)
        bridge.setLastPageAdContent("")
        assertNull(manager.lastPageAdContent)
    }
}
