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
import com.cleversolutions.targetad.e
import com.cleversolutions.targetad.n
import com.cleversolutions.targetad.o
import com.cleversolutions.targetad.p

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PlayableAdActivity : InterstitialAdActivity() {

    private var webView: WebView? = null

    @MainThread
    override fun a(content: n, cache: e?, delaySeconds: Int, muted: Boolean) {
        if (disposed) {
            throw o("PlayableView create failed because view already disposed!")
        }
        splashImageView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        // Playable content needs a cache of type 8, which is the only type that supplies the
        // WebView used below.
        if (cache == null) {
            throw o("PlayableView create failed because target cache is NULL!")
        } else if (cache.g() != 8) { // 8 is the playable cache type
            throw o("PlayableView create failed because target cache is not Playable type: ${cache.h()}")
        }

        val video = cache.a(content as p) as? WebView
            ?: throw o("PlayableView create failed because cache handler have no WebView instance!")
        webView = video

        findViewById<RelativeLayout>(R.id.RootLayout)?.apply {
            // The WebView is inserted at index 0 so that it sits under the other children of the
            // root layout, keeping the install button and overlays on top.
            addView(video, 0, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        } ?: throw o("Root Layout is NULL")

        findViewById<ImageView>(R.id.InstallBtn)?.setOnClickListener {
            // When d() is visible, a tap on the install button counts as a click. Otherwise it
            // calls l().
            if (d()?.visibility == View.VISIBLE) {
                onClick(it)
            } else {
                l()
            }
        }
        // The base setup runs only after the WebView is attached, so it works with a populated
        // layout.
        super.a(content, cache, delaySeconds, muted)
    }

    override fun a(forceClose: Boolean) {
        if (disposed) return
        // The playable entry of type 8 is released and reset before the base close runs, which is
        // always forced with true.
        CASHandler.selft {
            InterstitialAdActivity.o.a()?.let { ad ->
                ad.b()?.b(8)?.let {
                    it.e()?.remove(ad)
                    it.a(0, "", null)
                }
            }
            super.a(true)
        }
    }

    override fun c() {
        if (disposed) return
        webView?.let { web ->
            findViewById<RelativeLayout>(R.id.RootLayout)?.let { root ->
                CASHandler.main {
                    root.removeView(web)
                }
            }
        }
        super.c()
    }
}
