package com.cleversolutions.targetad

import android.view.View
import android.webkit.WebView

/**
 * A cache of ad content of one type (8 is playable): the WebView that plays the page, and the ads
 * waiting on it.
 */
class ContentCache(val type: Int, val name: String) {
    /**
     * Status, error and view are always replaced together by update().
     */
    private var status = 0
    private var error = ""
    private var webView: WebView? = null
    val ads = ArrayList<PSVTargetAgent>()

    /**
     * Any earlier WebView is dropped here, not destroyed.
     */
    fun update(status: Int, error: String, data: WebView?) {
        this.status = status
        this.error = error
        webView = data
    }

    /**
     * The WebView, loading the content's page.
     */
    fun viewFor(content: PlayableContent): View? = webView?.also { it.loadUrl(content.page) }
}
