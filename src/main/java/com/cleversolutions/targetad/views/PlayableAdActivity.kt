/*
 * Shows a playable ad as a WebView inside an interstitial screen. showContent first rejects a
 * disposed view and any cache that is not of the playable type. It then takes the WebView the
 * cache builds for the content, places it in the root layout and wires the install button, before
 * handing off to the base class. close detaches the current ad from the playable cache, and
 * releaseViews removes the stored WebView; both then defer to the base class.
 */
package com.cleversolutions.targetad.views

import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.MainThread
import androidx.annotation.RequiresApi

import com.cleversolutions.basement.CASHandler
import com.cleversolutions.targetad.R
import com.cleversolutions.targetad.ContentCache
import com.cleversolutions.targetad.PSVTargetManager
import com.cleversolutions.targetad.PlayableContent
import com.cleversolutions.targetad.PromoContent
import com.cleversolutions.targetad.TargetAdException

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PlayableAdActivity : InterstitialAdActivity() {

    /**
     * Kept so that releaseViews can remove the same WebView later; it stays null until showContent
     * gets past the cache checks.
     */
    private var webView: WebView? = null

    @MainThread
    override fun showContent(content: PromoContent, cache: ContentCache?, delaySeconds: Int, muted: Boolean) {
        if (disposed) {
            throw TargetAdException("PlayableView create failed because view already disposed!")
        }
        // Splash and progress are hidden before the cache checks, so they stay hidden even if a
        // check below throws.
        splashImageView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        if (cache == null) {
            throw TargetAdException("PlayableView create failed because target cache is NULL!")
        } else if (cache.type != PSVTargetManager.PLAYABLE) {
            throw TargetAdException("PlayableView create failed because target cache is not Playable type: ${cache.name}")
        }

        // The cast to PlayableContent throws ClassCastException for any other content type, before
        // the cache is asked for a view.
        val video = cache.viewFor(content as PlayableContent) as? WebView
            ?: throw TargetAdException("PlayableView create failed because cache handler have no WebView instance!")
        webView = video

        findViewById<RelativeLayout>(R.id.RootLayout)?.apply {
            // Index 0 draws the WebView beneath the layout's existing children, so the buttons
            // declared in the layout stay on top of it.
            addView(video, 0, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))
        } ?: throw TargetAdException("Root Layout is NULL")

        findViewById<ImageView>(R.id.InstallBtn)?.setOnClickListener {
            // When the close button is visible, a tap on the install button counts as a click.
            // Otherwise it shows the close button.
            if (closeButton?.visibility == View.VISIBLE) {
                onClick(it)
            } else {
                showCloseButton()
            }
        }
        // The base call comes last, so it runs with the WebView already attached and the install
        // button wired.
        super.showContent(content, cache, delaySeconds, muted)
    }

    override fun close(forceClose: Boolean) {
        if (disposed) return
        // The current ad is removed from the playable cache's ad list, and the cache is updated
        // with 0, an empty string and null. The base close is then forced with true, whatever
        // forceClose was.
        CASHandler.selft {
            InterstitialAdActivity.current?.let { ad ->
                ad.network().cache(PSVTargetManager.PLAYABLE)?.let {
                    it.ads.remove(ad)
                    it.update(0, "", null)
                }
            }
            super.close(true)
        }
    }

    override fun releaseViews() {
        if (disposed) return
        // Nothing is removed when showContent never stored a WebView or the root layout is
        // missing; the base release still runs.
        webView?.let { web ->
            findViewById<RelativeLayout>(R.id.RootLayout)?.let { root ->
                CASHandler.main {
                    root.removeView(web)
                }
            }
        }
        super.releaseViews()
    }
}
