// Stand-in for the SuperAwesome ad SDK, an ad service that no registry here serves: once
// initialized it serves placeholder ads by placement id, and logs its test mode and mute switches.
package tv.superawesome.sdk.publisher

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.widget.TextView

private const val TAG = "SuperAwesome"

object AwesomeAds {
    internal var initialized = false

    @JvmStatic
    fun init(application: Application, loggingEnabled: Boolean) {
        initialized = true
    }
}

object SAVersion {
    @JvmStatic
    fun getSDKVersionNumber() = "9.0.2"
}

enum class SAEvent { adLoaded, adFailedToLoad, adShown, adFailedToShow, adClicked, adEnded, adClosed }

fun interface SAInterface {
    fun onEvent(placementId: Int, event: SAEvent)
}

/**
 * Fullscreen ads of one kind: play shows the ad and closes it at once; a video ends first.
 */
open class SAFullscreenAd internal constructor(private val kind: String, private val video: Boolean) {
    private val loaded = HashSet<Int>()
    private var listener: SAInterface? = null

    fun setListener(listener: SAInterface) {
        this.listener = listener
    }

    fun setTestMode(enabled: Boolean) {
        Log.i(TAG, "$kind test mode $enabled")
    }

    fun load(placementId: Int, context: Context) {
        if (AwesomeAds.initialized) loaded.add(placementId)
        listener?.onEvent(placementId, if (AwesomeAds.initialized) SAEvent.adLoaded else SAEvent.adFailedToLoad)
    }

    fun play(placementId: Int, context: Context) {
        if (!loaded.remove(placementId)) return listener?.onEvent(placementId, SAEvent.adFailedToShow) ?: Unit
        listener?.onEvent(placementId, SAEvent.adShown)
        if (video) listener?.onEvent(placementId, SAEvent.adEnded)
        listener?.onEvent(placementId, SAEvent.adClosed)
    }
}

object SAInterstitialAd : SAFullscreenAd("interstitial", false)

object SAVideoAd : SAFullscreenAd("video", true) {
    /**
     * Both are empty here; in SuperAwesome they set the video's small click button and close
     * button.
     */
    @JvmStatic
    fun setSmallClick(enabled: Boolean) {}

    @JvmStatic
    fun setCloseButton(enabled: Boolean) {}

    @JvmStatic
    fun setMuteOnStart(muted: Boolean) {
        Log.i(TAG, "mute on start $muted")
    }
}

/**
 * A banner: a plain labelled view.
 */
class SABannerAd(context: Context) : TextView(context) {
    private var listener: SAInterface? = null

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(33, 150, 243))
        setTextColor(Color.WHITE)
    }

    fun setListener(listener: SAInterface) {
        this.listener = listener
    }

    fun load(placementId: Int) {
        text = "SuperAwesome $placementId"
        listener?.onEvent(placementId, if (AwesomeAds.initialized) SAEvent.adLoaded else SAEvent.adFailedToLoad)
    }
}
