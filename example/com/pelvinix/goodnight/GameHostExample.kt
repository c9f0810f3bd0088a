/*
 * Runs the app's launcher activity under Robolectric and drives the ad bridge as game scripts
 * would. It applies settings, builds a bridge with listeners, loads and shows an interstitial and
 * a rewarded ad, then resizes, shows and hides a banner. It lists the mediation and delivers
 * notifications last. The one activity created first serves the bridge, the notification receiver
 * and the final stop, and idle() after posting calls lets queued callbacks print before the next
 * step.
 */
package com.pelvinix.goodnight

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.platforms.CASBridge
import com.cleversolutions.ads.platforms.CASBridgeSettings
import com.cleversolutions.ads.platforms.CASBridgeStatusListener
import com.cleversolutions.basement.CASHandler
import com.lornevan.notification.Notification
import com.lornevan.notification.NotificationInfo
import com.lornevan.notification.NotifyShow
import com.lornevan.notification.NotifyUnityActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/**
 * Does the Unity game's part under Robolectric: starts the launcher, calls the bridge as the game's
 * scripts would and prints what happens. It checks nothing.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class GameHostExample {

    /**
     * Runs every task queued on Robolectric's main looper, so callbacks posted there print at this
     * point.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * An AdCallback that prints each show event tagged with the ad kind; onShown also names the
     * entry that showed it.
     */
    private fun printer(name: String) = object : AdCallback {
        override fun onShown(ad: AdStatusHandler) = println("  $name shown by ${ad.identifier}")
        override fun onShowFailed(message: String) = println("  $name failed to show: $message")
        override fun onClicked() = println("  $name clicked")
        override fun onComplete() = println("  $name completed")
        override fun onClosed() = println("  $name closed")
    }

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume; the first child of its
        // content view is printed as what the launcher shows.
        val game = Robolectric.buildActivity(NotifyUnityActivity::class.java).setup()
        val activity = game.get()
        println("1. Launched ${activity.javaClass.simpleName}, showing ${activity.window.decorView
            .findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0).javaClass.simpleName}")

        CASBridgeSettings.applySettings("""{"debugMode":false,"ccpa":1,"childrenTagged":2,"muted":true,"bannerRefresh":45}""")
        // Blocks the test until CASHandler has run the posted block, before the settings are read
        // back below.
        val applied = CountDownLatch(1)
        CASHandler.post { applied.countDown() }
        applied.await()
        println("2. Settings applied: doNotSell=${CASBridgeSettings.doNotSellStatus} taggedAudience=${CASBridgeSettings.taggedAudience}" +
                " muted=${CASBridgeSettings.mutedAdSounds} refreshBannerDelay=${CASBridgeSettings.refreshBannerDelay} SDK ${CASBridgeSettings.getSDKVersion()}")

        // adTypes 15 is binary 1111, the bits 1 shl 0 to 1 shl 3 of all four AdType ordinals;
        // bPosition 3 is the ordinal of AdPosition.BottomCenter.
        val bridge = CASBridge(activity, """{"appID":"com.pelvinix.goodnight","adTypes":15,"pluginName":"Unity","pluginVersion":"2022.3","bPosition":3,"bSizeW":320,"bSizeH":50}""")
        bridge.addAdLoadListener(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) = println("  $type loaded")
            override fun onAdFailedToLoad(type: AdType, error: String?) = println("  $type failed to load: $error")
        })
        bridge.addStatusChangedListener(object : CASBridgeStatusListener {
            override fun onAdStatusChanged(data: String) = println("  status $data")
        })
        bridge.setListeners(printer("Banner"), printer("Interstitial"), printer("Rewarded"))
        println("3. Bridge ready; loading and showing an interstitial and a rewarded ad")
        // Ad types go to the bridge as ordinals: Interstitial is 1, Rewarded 2, Banner 0.
        bridge.loadAd(AdType.Interstitial.ordinal)
        bridge.loadAd(AdType.Rewarded.ordinal)
        idle()
        bridge.showAd(AdType.Interstitial.ordinal)
        bridge.showAd(AdType.Rewarded.ordinal)
        idle()

        println("4. Banner at TopCenter, 728x90")
        // Position 0 is the ordinal of AdPosition.TopCenter; 728x90 matches AdSize.LEADERBOARD.
        bridge.refreshBannerView(0, 728, 90)
        bridge.showAd(AdType.Banner.ordinal)
        idle()
        println("  banner ${bridge.getBannerWidth()}x${bridge.getBannerHeight()} dp = " +
                "${bridge.getBannerWidthInPixels()}x${bridge.getBannerHeightInPixels()} px at position ${bridge.getBannerPositionId()}")
        bridge.hideBanner()
        idle()
        println("  banner hidden")

        println("5. Mediation")
        // Type ids 0 to 2 are Banner, Interstitial and Rewarded; Native, id 3, is not listed.
        for (type in 0..2) {
            println("  order $type: ${bridge.getMediationOrder(type)}")
            println("  status $type: ${bridge.getMediationStatus(type)}")
        }

        println("6. Notifications")
        val notifications = activity.getSystemService(NotificationManager::class.java)
        // Calls the receiver directly with an intent whose NotificationInfo extra is a Bundle
        // holding the serialized info under the same key.
        fun deliver(message: String) = NotifyShow().onReceive(activity, Intent(activity, NotifyShow::class.java)
            .putExtra("NotificationInfo", Bundle().apply {
                putSerializable("NotificationInfo", NotificationInfo().apply { title = "Good Night"; this.message = message })
            }))
        // Looks for a notification posted under the id message.hashCode() and gives its channel
        // and text, or "not posted".
        fun posted(message: String) = shadowOf(notifications).getNotification(message.hashCode())
            ?.let { "posted on ${it.channelId}: ${it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}" } ?: "not posted"
        deliver("Time to sleep")
        println("  delivered: ${posted("Time to sleep")}")
        // The same delivery is tried with the block flag set, then checked again after the
        // activity is paused and stopped.
        Notification.isBlockShowNow = true
        deliver("Sweet dreams")
        println("  delivered while blocked: ${posted("Sweet dreams")}")
        game.pause().stop()
        println("  after the game stopped: ${posted("Sweet dreams")}")
    }
}
