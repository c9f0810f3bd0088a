package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.adapters.awesome.SuperAwesomeBannerAgent
import com.cleversolutions.adapters.awesome.SuperAwesomeFullscreenAgent
import com.cleversolutions.adapters.kidoz.KidozBannerAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.platforms.Events
import com.cleversolutions.internal.MediationInfoData
import com.kidoz.sdk.api.general.d
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KidozAndSuperAwesomeTest {
    private val events = Events()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A manager whose waterfall skips the networks before [index] for the fullscreen types. */
    private fun managerFrom(index: Int, demo: Boolean = false): MediationManager {
        val manager = CAS.initialize(Robolectric.buildActivity(Activity::class.java).setup().get(), "app", 15, demo, null)
        for (type in listOf(AdType.Interstitial, AdType.Rewarded))
            for (i in 0 until index) manager.getMediationStatus(type)[i]!!.toggleIgnoreMode()
        manager.onAdLoadEvent.add(events)
        return manager
    }

    private fun error(manager: MediationManager, type: AdType) = (manager.getMediationStatus(type)[1] as MediationAgent).error

    @Test
    fun kidozVerifiesAppIdAndToken() {
        val cases = mapOf("{}" to "App Id is empty",
            """{"AppID":"12","Token":""}""" to "App Token must have 1-48 size",
            """{"AppID":"12","Token":"${"t".repeat(49)}"}""" to "App Token must have 1-48 size",
            """{"AppID":"12a","Token":"t"}""" to "App Id must be an integer",
            """{"AppID":"12","Token":"${"t".repeat(48)}"}""" to "")
        for ((settings, error) in cases) {
            val adapter = KidozAdapter()
            adapter.prepareSettings(MediationInfoData("Kidoz", settings = settings))
            assertEquals(error, adapter.getVerifyError())
        }
    }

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
        assertEquals(listOf("shown Kidoz", "closed", "loaded Interstitial",
            "shown Kidoz", "complete", "closed", "loaded Rewarded"), events.log)

        EventBus.getDefault().post(d(2))
        manager.show(AdType.Interstitial, events)
        assertEquals("No server result", error(manager, AdType.Interstitial))
        EventBus.getDefault().post(d(3))
        manager.show(AdType.Rewarded, events)
        assertEquals("Validation exception", error(manager, AdType.Rewarded))
        EventBus.getDefault().post(d(1))

        assertTrue(manager.getMediationStatus(AdType.Banner)[1] is KidozBannerAgent)
        manager.bannerSize = AdSize.MEDIUM_RECTANGLE
        assertNull(manager.getMediationStatus(AdType.Banner)[1])
    }

    @Test
    fun superAwesomeServesPlacementsTestModeAndMute() {
        val manager = managerFrom(2, demo = true)
        manager.loadRewardedVideo()
        idle()
        manager.show(AdType.Rewarded, events)
        assertEquals(listOf("loaded Rewarded", "shown SuperAwesome", "complete", "closed"), events.log.take(4))
        CAS.settings.mutedAdSounds = true
        CAS.settings.mutedAdSounds = false
        val logs = ShadowLog.getLogsForTag("SuperAwesome").map { it.msg }
        assertTrue(logs.containsAll(listOf("video test mode true", "interstitial test mode true",
            "mute on start true", "mute on start false")))

        assertEquals(1001, (manager.getMediationStatus(AdType.Banner)[2] as SuperAwesomeBannerAgent).placementId)
        manager.bannerSize = AdSize.MEDIUM_RECTANGLE
        assertEquals(1002, (manager.getMediationStatus(AdType.Banner)[2] as SuperAwesomeBannerAgent).placementId)

        val adapter = SuperAwesomeAdapter()
        fun asVideo(label: String, settings: String) =
            (adapter.initInterstitial(MediationInfoData("SuperAwesome", label, settings)) as SuperAwesomeFullscreenAgent).asVideo
        assertTrue(asVideo("Video", """{"inter_Id":5}"""))
        assertTrue(asVideo("", """{"inter_Id":5,"isInterVideo":1}"""))
        assertTrue(!asVideo("", """{"inter_Id":5}"""))
    }
}
