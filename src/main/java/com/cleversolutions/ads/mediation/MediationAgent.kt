/*
 * Tracks one network entry of an ad type through loading and showing. The mediation calls load and
 * show; a subclass's requestAd and showAd start the network's work, and the network answers
 * through the on* methods, each run through CASHandler.selft. These update isAdCached, status and
 * error, report to the internal Listener and pass show events to the AdCallback given to show.
 */
package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.basement.CASHandler

/**
 * One network entry of an ad type: loads an ad on request and shows it. The network code reports
 * through the on* callbacks, from any thread.
 */
abstract class MediationAgent : AdStatusHandler {

    override lateinit var adType: AdType
        internal set
    lateinit var info: MediationInfo
        internal set
    lateinit var adapter: MediationAdapter
        internal set
    /**
     * Set by the mediation; while null, load and status reports go nowhere.
     */
    internal var listener: Listener? = null
    internal var showCallback: AdCallback? = null

    override val identifier: String get() = info.identifier
    val contextService: ContextService get() = adapter.contextService
    val versionInfo: String get() = adapter.sdkVersion

    var isAdCached = false
        private set
    var error = ""
        private set
    var isIgnored = false
        private set
    /**
     * One of the STATUS_ constants below.
     */
    private var status = STATUS_IDLE

    fun getCurrStatus(): Int = status

    /**
     * Loads an ad: onAdLoaded or onAdFailedToLoad answers.
     */
    protected abstract fun requestAd()

    /**
     * Shows the loaded ad: onAdShown and onAdClosed, or onAdFailedToShow, answer.
     */
    protected abstract fun showAd()

    open fun disposeAd() {}

    /**
     * A failed adapter init answers at once with its init error and skips requestAd; a throw from
     * requestAd becomes a load failure.
     */
    internal fun load() {
        if (adapter.initState == MediationAdapter.INIT_FAILED) {
            onAdFailedToLoad(adapter.initError)
            return
        }
        changeStatus(STATUS_LOADING, "")
        try {
            requestAd()
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString())
        }
    }

    internal fun show(callback: AdCallback?) {
        showCallback = callback
        // Cleared before showAd, so the ad reads as not cached during and after the show.
        isAdCached = false
        try {
            showAd()
        } catch (e: Throwable) {
            onAdFailedToShow(e.toString())
        }
    }

    /**
     * Each call flips the flag and reports the change to the Listener.
     */
    override fun toggleIgnoreMode() {
        isIgnored = !isIgnored
        listener?.onStatusChanged(this)
    }

    fun onAdLoaded() = CASHandler.selft {
        isAdCached = true
        changeStatus(STATUS_READY, "")
        listener?.onLoaded(this)
    }

    fun onAdFailedToLoad(message: String) = CASHandler.selft {
        isAdCached = false
        changeStatus(STATUS_FAILED, message)
        listener?.onFailedToLoad(this)
    }

    fun onAdShown() = CASHandler.selft {
        changeStatus(STATUS_SHOWN, "")
        showCallback?.onShown(this)
    }

    /**
     * The Listener also gets onClosed, so the mediation sees the show end whether it failed or
     * closed.
     */
    fun onAdFailedToShow(message: String) = CASHandler.selft {
        changeStatus(STATUS_FAILED, message)
        showCallback?.onShowFailed(message)
        listener?.onClosed(this)
    }

    fun onAdClicked() = CASHandler.selft { showCallback?.onClicked() }

    fun onAdCompleted() = CASHandler.selft { showCallback?.onComplete() }

    /**
     * showCallback is cleared after onClosed, so later events of this ad reach no callback until
     * the next show.
     */
    fun onAdClosed() = CASHandler.selft {
        changeStatus(STATUS_IDLE, "")
        showCallback?.onClosed()
        showCallback = null
        listener?.onClosed(this)
    }

    private fun changeStatus(status: Int, error: String) {
        this.status = status
        this.error = error
        listener?.onStatusChanged(this)
    }

    internal interface Listener {
        fun onLoaded(agent: MediationAgent)
        fun onFailedToLoad(agent: MediationAgent)
        fun onClosed(agent: MediationAgent)
        fun onStatusChanged(agent: MediationAgent)
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_LOADING = 1
        const val STATUS_READY = 2
        const val STATUS_FAILED = 3
        const val STATUS_SHOWN = 4
    }
}
