package com.cleversolutions.targetad

import android.view.View
import android.webkit.WebView

/**
 * A cache of ad content of one type (8 is playable): the WebView that plays the page, and the ads
 * waiting on it.
 */
class e(private val type: Int, private val name: String) {
    private var status = 0
    private var error = ""
    private var webView: WebView? = null
    private val ads = ArrayList<PSVTargetAgent>()

    fun g() = type

    fun h() = name

    fun e(): MutableList<PSVTargetAgent> = ads

    fun a(status: Int, error: String, data: WebView?) {
        this.status = status
        this.error = error
        webView = data
    }

    /**
     * The WebView, loading the content's page.
     */
    fun a(content: p): View? = webView?.also { it.loadUrl(content.page) }
}
