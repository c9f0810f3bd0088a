/*
 * Robolectric tests that drive one network at a time through a real MediationManager. managerFrom
 * puts the entries before a chosen index of each waterfall into ignore mode, so the network at
 * that index serves, and the shared Events recorder captures load and show callbacks in order.
 * Each test then checks that log, the network SDK's log lines, the intents that were started, or
 * the full-screen and banner views of the PSVTarget package. Loads are followed by idle so that
 * tasks queued on the main looper have run before the log is read.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.adapters.awesome.SuperAwesomeBannerAgent
import com.cleversolutions.adapters.awesome.SuperAwesomeFullscreenAgent
import com.cleversolutions.adapters.kidoz.KidozBannerAgent
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.platforms.CASBridge
import com.cleversolutions.ads.platforms.CASBridgeSettings
import com.cleversolutions.ads.platforms.Events
import com.cleversolutions.internal.MediationInfoData
import com.cleversolutions.targetad.PSVTargetManager
import com.cleversolutions.targetad.R
import com.cleversolutions.targetad.PlayableContent
import com.cleversolutions.targetad.views.InterstitialAdActivity
import com.cleversolutions.targetad.views.PlayableAdActivity
import com.kidoz.sdk.api.general.d
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworksTest {
    /**
     * JUnit creates a new test-class instance for each test, so each test starts with an empty
     * log.
     */
    private val events = Events()
    /**
     * Each managerFrom call sets this, and shows started by the manager are read back from it, so
     * it must be assigned before nextStartedActivity is checked.
     */
    private lateinit var activity: Activity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A manager whose waterfalls skip the networks before [index]. */
    private fun managerFrom(index: Int, demo: Boolean = false): MediationManager {
        // Each call builds a new activity and initializes CAS again with app id "app", type mask
        // 15 and the given demo flag.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = CAS.initialize(activity, "app", 15, demo, null)
        for (type in listOf(AdType.Banner, AdType.Interstitial, AdType.Rewarded))
            // For index 3, entries 0, 1 and 2 of the banner, interstitial and rewarded waterfalls
            // are toggled; the ?. skips slots that hold no agent.
            for (i in 0 until index) manager.getMediationStatus(type)[i]?.toggleIgnoreMode()
        manager.onAdLoadEvent.add(events)
        return manager
    }

    /**
     * Reads the error of waterfall entry 1; the cast throws if that slot holds no MediationAgent.
     */
    private fun error(manager: MediationManager, type: AdType) = (manager.getMediationStatus(type)[1] as MediationAgent).error

    @Test
    fun kidozInitializesThroughTheEventBusAndServesAds() {
        val manager = managerFrom(1)
        manager.loadInterstitial()
        manager.loadRewardedVideo()
        idle()
        assertEquals(listOf("loaded Interstitial", "loaded Rewarded"), events.log)
        events.log.clear()
        manager.show(AdType.Interstitial, events)
        manager.show(AdType.Rewarded, events)
        // Each close is followed by a new load of the same type, and only the rewarded show
        // reports complete before closed.
        assertEquals(listOf("shown Kidoz", "closed", "loaded Interstitial",
            "shown Kidoz", "complete", "closed", "loaded Rewarded"), events.log)

        // After each post on the default EventBus, the next show is checked through the error text
        // left on entry 1: "No server result" after 2 and "Validation exception" after 3. The post
        // with 1 has no check of its own.
        EventBus.getDefault().post(d(2))
        manager.show(AdType.Interstitial, events)
        assertEquals("No server result", error(manager, AdType.Interstitial))
        EventBus.getDefault().post(d(3))
        manager.show(AdType.Rewarded, events)
        assertEquals("Validation exception", error(manager, AdType.Rewarded))
        EventBus.getDefault().post(d(1))

        // Entry 1 holds a Kidoz banner agent at the default size, but the slot is empty once the
        // size becomes a medium rectangle.
        assertTrue(manager.getMediationStatus(AdType.Banner)[1] is KidozBannerAgent)
        manager.bannerSize = AdSize.MEDIUM_RECTANGLE
        assertNull(manager.getMediationStatus(AdType.Banner)[1])
    }

    @Test
    fun superAwesomeServesPlacementsTestModeAndMute() {
        // Demo is on here, and the log check below expects test mode true for both video and
        // interstitial.
        val manager = managerFrom(2, demo = true)
        manager.loadRewardedVideo()
        idle()
        manager.show(AdType.Rewarded, events)
        // Only the first four entries are compared, since a reload may follow closed.
        assertEquals(listOf("loaded Rewarded", "shown SuperAwesome", "complete", "closed"), events.log.take(4))
        // Both changes must reach the SDK: the log has to hold mute on start true as well as
        // false.
        CAS.settings.mutedAdSounds = true
        CAS.settings.mutedAdSounds = false
        val logs = ShadowLog.getLogsForTag("SuperAwesome").map { it.msg }
        assertTrue(logs.containsAll(listOf("video test mode true", "interstitial test mode true",
            "mute on start true", "mute on start false")))

        // The banner agent in entry 2 reports a different placement id once the size becomes a
        // medium rectangle.
        assertEquals(1001, (manager.getMediationStatus(AdType.Banner)[2] as SuperAwesomeBannerAgent).placementId)
        manager.bannerSize = AdSize.MEDIUM_RECTANGLE
        assertEquals(1002, (manager.getMediationStatus(AdType.Banner)[2] as SuperAwesomeBannerAgent).placementId)

        val adapter = SuperAwesomeAdapter()
        // Builds an interstitial agent straight from the adapter. asVideo is true for the label
        // "Video" or for an isInterVideo of 1 in the settings, and false for the same id with
        // neither.
        fun asVideo(label: String, settings: String) =
            (adapter.initInterstitial(MediationInfoData("SuperAwesome", label, settings)) as SuperAwesomeFullscreenAgent).asVideo
        assertTrue(asVideo("Video", """{"inter_Id":5}"""))
        assertTrue(asVideo("", """{"inter_Id":5,"isInterVideo":1}"""))
        assertTrue(!asVideo("", """{"inter_Id":5}"""))
    }

    @Suppress("DEPRECATION")
    @Test
    fun adsMutedBeforeTheBridgeStartSuperAwesomeMuted() {
        // The mute flag is set before the bridge exists and the log is cleared, so the single mute
        // line must come from the bridge's startup.
        CASBridgeSettings.mutedAdSounds = true
        ShadowLog.clear()
        CASBridge(Robolectric.buildActivity(Activity::class.java).setup().get(), "{}")
        val logs = ShadowLog.getLogsForTag("SuperAwesome").map { it.msg }
        // map has already copied the log lines, so resetting the flag afterwards keeps any line
        // the reset writes out of the check and leaves later tests unmuted.
        CASBridgeSettings.mutedAdSounds = false
        assertEquals(listOf("mute on start true"), logs.filter { it.startsWith("mute") })
    }

    private val store = "market://details?id=com.pelvinix.sleepyzoo"

    @Test
    fun psvTargetInitializesWithDemoModeAndTabletFlag() {
        // Both configurations are xlarge and differ only in density, yet the expected tablet flag
        // flips from true to false.
        for ((qualifiers, tablet) in listOf("xlarge-xhdpi" to true, "xlarge-xxhdpi" to false)) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            managerFrom(3, demo = true).loadInterstitial()
            idle()
            assertEquals(tablet, PSVTargetManager.isTablet)
        }
        assertTrue(PSVTargetManager.isDemo)
        assertEquals("loaded Interstitial", events.log.last())
    }

    @Test
    fun psvTargetFullscreenAdsShowTheirScreen() {
        val manager = managerFrom(3)
        for (type in listOf(AdType.Interstitial, AdType.Rewarded)) {
            events.log.clear()
            if (type == AdType.Interstitial) manager.loadInterstitial() else manager.loadRewardedVideo()
            idle()
            manager.show(type, events)
            // The manager starts the ad screen from the activity made in managerFrom, and the test
            // builds the screen from that same intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(InterstitialAdActivity::class.java.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(InterstitialAdActivity::class.java, intent).setup().get()
            assertNotNull(screen.findViewById<ImageView>(R.id.PromoImage)!!.drawable)
            screen.findViewById<View>(R.id.InstallBtn)!!.performClick()
            assertEquals(store, shadowOf(screen).nextStartedActivity.dataString)
            val close = screen.findViewById<View>(R.id.CloseBtn)!!
            // The first close click only hides the button; after five seconds of looper time, a
            // second click finishes the screen.
            close.performClick()
            assertEquals(View.GONE, close.visibility)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            close.performClick()
            assertTrue(screen.isFinishing)
            // The expected order is loaded, shown, clicked for the install tap, complete for
            // rewarded only, then closed; take cuts off any later reload entries.
            val expected = listOf("loaded $type", "shown PSVTarget", "clicked") +
                    (if (type == AdType.Rewarded) listOf("complete") else emptyList()) + "closed"
            assertEquals(expected, events.log.take(expected.size))
        }
    }

    @Test
    fun psvTargetBannerShowsThePromotedApp() {
        val manager = managerFrom(3)
        val banner = CASBannerView(activity, manager, AdPosition.Center)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(banner)
        idle()
        // After idle, the banner's first child is a text view with the promoted app's name, and
        // clicking it opens the store link from the activity.
        val ad = banner.getChildAt(0) as TextView
        assertEquals("Sleepy Zoo", ad.text.toString())
        ad.performClick()
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun playableAdPlaysItsPageAndFailsWithoutCache() {
        val manager = managerFrom(4)
        manager.loadInterstitial()
        idle()
        manager.show(AdType.Interstitial, events)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayableAdActivity::class.java.name, intent.component!!.className)
        // The playable screen hosts a WebView as the first child of RootLayout, and the WebView
        // loads the playable page from the raw resources.
        val screen = Robolectric.buildActivity(PlayableAdActivity::class.java, intent).setup().get()
        val web = screen.findViewById<ViewGroup>(R.id.RootLayout)!!.getChildAt(0) as WebView
        val page = "file:///android_res/raw/psv_target_playable.html"
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        val install = screen.findViewById<View>(R.id.InstallBtn)!!
        val close = screen.findViewById<View>(R.id.CloseBtn)!!
        // The first install tap only reveals the close button and starts nothing; only the second
        // tap opens the store.
        install.performClick()
        assertEquals(View.VISIBLE, close.visibility)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        install.performClick()
        assertEquals(store, shadowOf(screen).nextStartedActivity.dataString)
        // With interstitials disabled before close, no load follows, so the log must end at
        // closed.
        manager.setEnabled(AdType.Interstitial, false)
        close.performClick()
        idle()
        assertEquals(listOf("loaded Interstitial", "shown PSVTarget_Playable", "clicked", "closed"), events.log)
        // After closing, the playable cache holds no ads and gives no view for the page just
        // shown.
        val cache = PSVTargetManager.cache(PSVTargetManager.PLAYABLE)!!
        assertTrue(cache.ads.isEmpty())
        assertNull(cache.viewFor(PlayableContent("", "", "", page)))

        // A second manager serves plain PSVTarget ads. A PlayableAdActivity built with no ad
        // intent must report failed and leave the cache-null error on entry 3.
        val plain = managerFrom(3)
        plain.loadInterstitial()
        idle()
        plain.show(AdType.Interstitial, events)
        plain.setEnabled(AdType.Interstitial, false)
        Robolectric.buildActivity(PlayableAdActivity::class.java).setup()
        assertTrue("failed" in events.log)
        assertEquals("PlayableView create failed because target cache is NULL!",
            (plain.getMediationStatus(AdType.Interstitial)[3] as MediationAgent).error)
    }
}
