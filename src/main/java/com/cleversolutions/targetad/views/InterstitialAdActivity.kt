package com.cleversolutions.targetad.views

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.targetad.PSVTargetAgent
import com.cleversolutions.targetad.PSVTargetManager
import com.cleversolutions.targetad.R
import com.cleversolutions.targetad.ContentCache
import com.cleversolutions.targetad.PlayableContent
import com.cleversolutions.targetad.PromoContent
import com.cleversolutions.targetad.TargetAdException

/**
 * The screen of a PSVTarget fullscreen ad: the promoted app's image and install button, with a
 * close button that appears after a delay.
 */
open class InterstitialAdActivity : Activity(), View.OnClickListener {

    protected var disposed = false
    protected var splashImageView: ImageView? = null
    protected var progressBar: ProgressBar? = null
    protected var closeButton: View? = null
    private var closeJob: CASJob? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.psv_target_ad)
        splashImageView = findViewById(R.id.SplashImage)
        progressBar = findViewById(R.id.ProgressBar)
        closeButton = findViewById<View>(R.id.CloseBtn)?.apply { setOnClickListener { close(false) } }
        findViewById<View>(R.id.InstallBtn)?.setOnClickListener(this)
        // Launched with no current ad, the screen closes at once.
        val ad = current ?: return finish()
        try {
            showContent(ad.content, ad.cache, ad.closeDelay, CAS.settings.mutedAdSounds)
            // Reported shown only after the content rendered without error.
            ad.onAdShown()
        } catch (e: TargetAdException) {
            // Marked disposed so the close in onDestroy reports no close for the failed ad.
            disposed = true
            current = null
            ad.onAdFailedToShow(e.message ?: "")
            finish()
        }
    }

    /**
     * Shows the content, and the close button after the delay.
     */
    open fun showContent(content: PromoContent, cache: ContentCache?, delaySeconds: Int, muted: Boolean) {
        splashImageView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        findViewById<ImageView>(R.id.PromoImage)?.run {
            if (content is PlayableContent) {
                visibility = View.GONE
            } else {
                setImageResource(content.imageId(context))
                scaleType = if (PSVTargetManager.isTablet) ImageView.ScaleType.FIT_CENTER
                else ImageView.ScaleType.CENTER_CROP
            }
        }
        // Seconds to ms: a delay of 5 shows the close button after 5000 ms.
        closeJob = CASHandler.main(delaySeconds * 1000L) { showCloseButton() }
    }

    /**
     * Shows the close button at once.
     */
    fun showCloseButton() {
        closeJob?.cancel()
        closeButton?.visibility = View.VISIBLE
    }

    /**
     * A tap on the install button opens the store page of the promoted app.
     */
    override fun onClick(v: View?) {
        val ad = current ?: return
        PSVTargetManager.openStore(this, ad.content)
        ad.onAdClicked()
    }

    /**
     * Closes the screen once the close button shows, or at once when forced.
     */
    open fun close(forceClose: Boolean) {
        // Makes close run once; back and the close button do nothing until the button shows.
        if (disposed || (!forceClose && closeButton?.visibility != View.VISIBLE)) return
        // Cancels the pending close job before the activity finishes.
        releaseViews()
        disposed = true
        val ad = current
        // Cleared before the callbacks so a later tap on install finds no ad.
        current = null
        if (ad != null) {
            // A rewarded ad counts as completed on any close, forced or not.
            if (ad.isRewarded) ad.onAdCompleted()
            ad.onAdClosed()
        }
        finish()
    }

    /**
     * Releases the views.
     */
    open fun releaseViews() {
        closeJob?.cancel()
        splashImageView = null
        progressBar = null
        closeButton = null
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = close(false)

    override fun onDestroy() {
        // Forced, so a screen destroyed before the button shows still reports its ad closed.
        close(true)
        super.onDestroy()
    }

    companion object {
        /**
         * The ad being shown.
         */
        internal var current: PSVTargetAgent? = null
    }
}
