package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.Logger
import kotlin.reflect.KClass

/**
 * Connects one ad network to the mediation: verifies its settings, initializes its SDK once and
 * makes an agent for each of its entries.
 */
abstract class MediationAdapter(val net: String) {

    open var appID: String = ""

    open fun getAdapterVersion(): String = ""

    open fun getRequiredVersion(): String = ""

    /**
     * Defaults to the adapter's own class.
     */
    open fun getNetworkClass(): KClass<out Any> = this::class

    open fun prepareSettings(info: MediationInfo) {}

    /**
     * The first problem with the settings, or an empty string when they pass.
     */
    open fun getVerifyError(): String = ""

    /**
     * The version of the network SDK; throws when the SDK is missing.
     */
    open fun getVersionAndVerify(): String = ""

    open fun onDebugModeChanged(debug: Boolean) {}

    open fun onMuteAdSoundsChanged(muted: Boolean) {}

    /**
     * Initialized with the manager when true, else on the first load of one of its ads.
     */
    open val isEarlyInit: Boolean get() = false

    /**
     * Must end in onInitialized or onInitializeDelayed, or queued actions never run and the state
     * stays INIT_RUNNING.
     */
    abstract fun initMain()

    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        throw NotImplementedError("$net does not support banners")

    open fun initInterstitial(info: MediationInfo): MediationAgent =
        throw NotImplementedError("$net does not support interstitial ads")

    open fun initRewarded(info: MediationInfo): MediationAgent =
        throw NotImplementedError("$net does not support rewarded ads")

    /**
     * Set before use. Reading it earlier throws.
     */
    lateinit var contextService: ContextService
        internal set

    var isDemoAdMode = false
        internal set

    val settings: AdsSettings get() = CAS.settings

    val privacySettings: PrivacySettings by lazy { PrivacySettings(settings) }

    /**
     * Moves INIT_NONE to INIT_RUNNING to INIT_SUCCESS or INIT_FAILED.
     */
    internal var initState = INIT_NONE
        private set
    internal var initError = ""
        private set
    internal var sdkVersion = ""
    private val waitingInit = ArrayList<() -> Unit>()

    /**
     * Runs the action once the network is initialized, starting that first if needed.
     */
    internal fun whenInitialized(action: () -> Unit) {
        // Once initialization has ended either way, the action runs at once. A failed init is then
        // reported by the agent's load.
        if (initState == INIT_SUCCESS || initState == INIT_FAILED) return action()
        // Queued before initialize, so an onInitialized called inside initMain still runs it.
        waitingInit.add(action)
        // While INIT_RUNNING, the action only waits.
        if (initState == INIT_NONE) initialize()
    }

    internal fun initialize() {
        // Repeated calls start initMain only once.
        if (initState != INIT_NONE) return
        initState = INIT_RUNNING
        try {
            initMain()
        } catch (e: Throwable) {
            // A throwing initMain counts as a failed init and releases the queue with the
            // exception text.
            onInitialized(false, e.toString())
        }
    }

    internal fun failVerify(error: String) {
        // Sets the failure without running queued actions.
        initState = INIT_FAILED
        initError = error
    }

    fun onInitialized(success: Boolean, error: String) {
        Logger.debug("$net initialized: $success $error")
        initState = if (success) INIT_SUCCESS else INIT_FAILED
        initError = error
        // The queue is copied and cleared first, so actions that call whenInitialized run at once
        // instead of changing the list being walked.
        val actions = ArrayList(waitingInit)
        waitingInit.clear()
        actions.forEach { it() }
    }

    /**
     * For SDKs that give no init callback: success is reported on the main thread.
     */
    fun onInitializeDelayed() {
        // Posted to the main thread, so queued actions run there.
        CASHandler.main { onInitialized(true, "") }
    }

    internal companion object {
        const val INIT_NONE = 0
        const val INIT_RUNNING = 1
        const val INIT_SUCCESS = 2
        const val INIT_FAILED = 3
    }
}
