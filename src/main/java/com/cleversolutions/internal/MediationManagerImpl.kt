/*
 * Runs the ad mediation of one manager. The constructor turns the settings JSON into one ordered
 * MediationInfo list per ad type, builds one agent per entry through an adapter shared per
 * network, and starts the early adapters. Loading is a waterfall: load puts the type in the
 * loading set, loadNext asks the first usable agent from an index, and the agent's callbacks
 * onLoaded and onFailedToLoad either end the run or move it one step on. Banners also keep the
 * attached banner view and a refresh job that empties it and loads again after the refresh
 * interval.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.AdapterFactory
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The mediation of one app: reads the networks of each ad type from res/raw/cas_settings, makes an
 * agent per entry and loads them by waterfall, in the order of the settings.
 */
internal class MediationManagerImpl(
    activity: Activity,
    private val managerID: String,
    private var enabledAdTypes: Int,
    private val demoMode: Boolean
) : MediationManager, AdapterFactory, MediationAgent.Listener {

    /**
     * The cast requires CAS.settings to be this implementation, whose adapter event and interval
     * checks are used below; any other implementation makes construction throw ClassCastException.
     */
    private val settings = CAS.settings as AdsSettingsImpl
    private val contextService = ContextService(activity)
    /**
     * Keyed by network name, so one adapter is shared by every entry and ad type of that network.
     */
    private val adapters = HashMap<String, MediationAdapter?>()
    private val orders = HashMap<AdType, List<MediationInfo>>()
    /**
     * Each list has the same order and length as orders for the type; a null slot is an entry
     * whose adapter or agent could not be made, which keeps indexes in step with the settings.
     */
    private val agents = HashMap<AdType, List<MediationAgent?>>()
    /**
     * Types with a waterfall in progress; add returning false is what keeps a second run of the
     * same type from starting.
     */
    private val loading = HashSet<AdType>()
    private val lastActive = HashMap<AdType, String>()
    private val onAdLoadEvent = CASEvent<AdLoadCallback>()
    private val onStatusChanged = CASEvent<AdStatusListener>()
    private var bannerSize: AdSize = AdSize.Default
    private var lastPageAdContent: LastPageAdContent? = null
    private var bannerView: InternalBannerLogic? = null
    private var bannerRefreshJob: CASJob? = null
    /**
     * An atomic copy of whether Banner is in loading, set and cleared together with it in load and
     * stopLoading.
     */
    val bannerLoading = AtomicBoolean(false)

    init {
        // The raw resource must hold a JSON object; a malformed file makes JSONObject throw and
        // the manager is not built.
        val json = JSONObject(activity.resources.openRawResource(R.raw.cas_settings)
            .bufferedReader().use { it.readText() })
        for (type in arrayOf(AdType.Banner, AdType.Interstitial, AdType.Rewarded)) {
            val list = json.optJSONArray(type.name)
            // A missing array gives an empty list, so that type has no agents and any waterfall of
            // it ends at once with No Fill.
            orders[type] = (0 until (list?.length() ?: 0)).map { i ->
                val entry = list!!.getJSONObject(i)
                // net is required, and getString throws when it is absent. settings is kept as its
                // JSON text, or empty when absent. load_mode falls back to 2 and lvl to 0.
                MediationInfoData(entry.getString("net"), entry.optString("label"),
                    entry.opt("settings")?.toString() ?: "", entry.optInt("lvl"),
                    entry.optInt("load_mode", 2)).apply {
                    setLoadingModeDefault(this@MediationManagerImpl.settings.loadingMode)
                }
            }
            // Agents are made right after the type's order, so adapters are created and verified
            // here inside the constructor, in settings order.
            agents[type] = createAgents(type)
        }
        // Only adapters flagged isEarlyInit are initialized here.
        adapters.values.forEach { if (it?.isEarlyInit == true) it.initialize() }
    }

    override fun createFor(net: String): MediationAdapter? = try {
        // The class comes from the network name: net "X" loads
        // com.cleversolutions.adapters.XAdapter, built through its no-argument constructor.
        Class.forName("com.cleversolutions.adapters.${net}Adapter")
            .getDeclaredConstructor().newInstance() as MediationAdapter
    } catch (e: ClassNotFoundException) {
        Logger.warning("$net adapter is not in the build")
        null
    }

    /**
     * The network's adapter, made, prepared and verified once.
     */
    private fun adapterFor(info: MediationInfo): MediationAdapter? {
        // The first entry of a network makes the adapter and wires it to the context service, the
        // demo flag and the settings event; later entries reuse it.
        val adapter = adapters.getOrPut(info.net) {
            createFor(info.net)?.also {
                it.contextService = contextService
                it.isDemoAdMode = demoMode
                settings.adapters.add(it)
                // Brings a new adapter in line with a mute that was set earlier; debug mode is not
                // sent this way.
                if (settings.mutedAdSounds) it.onMuteAdSoundsChanged(true)
            }
        } ?: return null
        // Verification is only attempted while initState is INIT_NONE.
        if (adapter.initState == MediationAdapter.INIT_NONE) {
            try {
                adapter.prepareSettings(info)
                val error = adapter.getVerifyError()
                if (error.isNotEmpty()) {
                    adapter.failVerify(error)
                } else {
                    // Throws when the network's SDK is not in the app.
                    adapter.getNetworkClass().java
                    adapter.sdkVersion = adapter.getVersionAndVerify()
                    val required = adapter.getRequiredVersion()
                    // A version mismatch is only logged; the adapter still goes on.
                    if (required.isNotEmpty() && required != adapter.sdkVersion)
                        Logger.warning("${info.net} adapter ${adapter.getAdapterVersion()} requires SDK $required")
                }
            } catch (e: Throwable) {
                adapter.failVerify(e.toString())
            }
            // The adapter is returned even after a failure, so its agents are still made.
            if (adapter.initState == MediationAdapter.INIT_FAILED)
                Logger.error("${info.net} verification failed: ${adapter.initError}")
        }
        return adapter
    }

    private fun createAgents(type: AdType): List<MediationAgent?> = orders[type]!!.map { info ->
        val adapter = adapterFor(info) ?: return@map null
        try {
            when (type) {
                // Banner agents are built with the current bannerSize, which is why setBannerSize
                // rebuilds them.
                AdType.Banner -> adapter.initBanner(info, bannerSize)
                AdType.Interstitial -> adapter.initInterstitial(info)
                else -> adapter.initRewarded(info)
            }.also {
                // Ties each agent back to its type, entry, adapter and this manager, whose
                // listener methods drive the waterfall.
                it.adType = type
                it.info = info
                it.adapter = adapter
                it.listener = this
            }
        } catch (e: Throwable) {
            Logger.error("${info.identifier} $type agent: $e")
            null
        }
    }

    override fun getManagerID() = managerID

    override fun getBannerSize() = bannerSize

    override fun setBannerSize(size: AdSize) = CASHandler.selft {
        // Setting the same size again does nothing and keeps the loaded banner.
        if (size == bannerSize) return@selft
        bannerSize = size
        bannerView?.let { removeBannerContent(it) }
        val old = agents[AdType.Banner]
        // Old agents lose their listener before disposal, so a late callback from them cannot move
        // the waterfall.
        old?.forEach { it?.listener = null; it?.disposeAd() }
        // Each new agent takes over the ignore flag of the agent at the same index, which lines up
        // because both lists are built from the same orders list; toggleIgnoreMode is called only
        // where the old agent was ignored.
        agents[AdType.Banner] = createAgents(AdType.Banner).onEachIndexed { i, agent ->
            if (old?.getOrNull(i)?.isIgnored == true) agent?.toggleIgnoreMode()
        }
        // Any banner run in progress used the old agents, so it is cleared before the new load.
        stopLoading(AdType.Banner)
        // Reloads only while a banner view is attached.
        bannerView?.let { load(AdType.Banner) }
    }

    override fun getEnabledAdTypes() = enabledAdTypes

    override fun setEnabled(type: AdType, enabled: Boolean) {
        // Each type is the bit 1 shl ordinal. For ordinal 1 the mask is 2, so enabling it turns
        // 0b001 into 0b011, and disabling clears that bit again.
        enabledAdTypes = if (enabled) enabledAdTypes or (1 shl type.ordinal)
        else enabledAdTypes and (1 shl type.ordinal).inv()
    }

    /**
     * The infix and binds tighter than !=, so this tests the masked bit.
     */
    override fun isEnabled(type: AdType) = enabledAdTypes and (1 shl type.ordinal) != 0

    override fun isAdReady(type: AdType) = readyAgent(type) != null

    override fun loadInterstitial() = load(AdType.Interstitial)

    override fun loadRewardedVideo() = load(AdType.Rewarded)

    fun loadBanner() = load(AdType.Banner)

    override fun getLastActiveMediation(type: AdType) = lastActive[type] ?: ""

    override fun getMediationOrder(type: AdType) = orders[type] ?: emptyList()

    override fun getMediationStatus(type: AdType): List<AdStatusHandler?> = agents[type] ?: emptyList()

    override fun getLastPageAdContent() = lastPageAdContent

    override fun setLastPageAdContent(content: LastPageAdContent?) {
        lastPageAdContent = content
    }

    override fun getOnAdLoadEvent() = onAdLoadEvent

    override fun getOnStatusChanged() = onStatusChanged

    /**
     * Walks the agents in settings order and takes the first one that is not ignored and holds a
     * cached ad, so an earlier entry wins even if a later one loaded first.
     */
    private fun readyAgent(type: AdType) = agents[type]?.firstOrNull { it != null && !it.isIgnored && it.isAdCached }

    /**
     * Starts the waterfall of the type, unless it is disabled, running, or an ad is ready.
     */
    private fun load(type: AdType) = CASHandler.selft {
        // An ad that is already cached skips the waterfall and is reported as loaded at once,
        // which also shows it in an attached banner view.
        val ready = readyAgent(type)
        if (!isEnabled(type)) {
            Logger.warning("$type is disabled: not loaded")
        } else if (ready != null) {
            onLoaded(ready)
        } else if (loading.add(type)) {
            if (type == AdType.Banner) bannerLoading.set(true)
            loadNext(type, 0)
        }
    }

    private fun loadNext(type: AdType, from: Int) {
        val list = agents[type] ?: return
        // Null slots and ignored agents are skipped. For example, with [ignored, null, A],
        // loadNext(type, 0) asks A at index 2.
        val index = (from until list.size).firstOrNull { list[it]?.isIgnored == false }
        if (index == null) {
            stopLoading(type)
            // Only running off the end of the list reports a failure; agents that fail before that
            // just pass the turn on.
            onAdLoadEvent.invoke { it.onAdFailedToLoad(type, "No Fill") }
            return
        }
        val agent = list[index]!!
        // The load waits for the adapter's initialization; the agent's later callback comes back
        // through onLoaded or onFailedToLoad.
        agent.adapter.whenInitialized { agent.load() }
    }

    override fun onLoaded(agent: MediationAgent) {
        val type = agent.adType
        // The run is cleared first, so a later load of the type is not blocked by the loading set.
        stopLoading(type)
        onAdLoadEvent.invoke { it.onAdLoaded(type) }
        if (type == AdType.Banner) bannerView?.let { showBanner(it) }
    }

    private fun stopLoading(type: AdType) {
        loading.remove(type)
        if (type == AdType.Banner) bannerLoading.set(false)
    }

    override fun onFailedToLoad(agent: MediationAgent) {
        val list = agents[agent.adType] ?: return
        // A failure counts only while the type is still loading and the agent belongs to the
        // current list, so callbacks from disposed or replaced agents change nothing. The next try
        // starts just after the failed agent.
        if (agent.adType in loading && agent in list) loadNext(agent.adType, list.indexOf(agent) + 1)
    }

    override fun onClosed(agent: MediationAgent) {
        // Fullscreen types load their next ad once one closes; banners reload through their
        // refresh job instead.
        if (agent.adType != AdType.Banner && isEnabled(agent.adType)) load(agent.adType)
    }

    override fun onStatusChanged(agent: MediationAgent) {
        onStatusChanged.invoke { it.onAdStatusChanged(agent) }
    }

    override fun show(type: AdType, callback: AdCallback?) = CASHandler.selft {
        if (type == AdType.Banner) {
            // A banner show needs the banner view as its callback; any other callback is ignored.
            val view = callback as? InternalBannerLogic ?: return@selft
            bannerView = view
            if (readyAgent(type) != null) showBanner(view) else load(type)
            return@selft
        }
        // This check covers only interstitials requested directly. An interstitial shown in place
        // of a rewarded ad below skips it, yet still restarts the interval.
        if (type == AdType.Interstitial && !settings.isInterstitialIntervalPassed()) {
            callback?.onShowFailed("Interval between impressions has not passed")
            return@selft
        }
        var agent = readyAgent(type)
        if (agent == null && type == AdType.Rewarded && settings.allowInterstitialInsteadOfRewarded)
            agent = readyAgent(AdType.Interstitial)
        if (agent == null) {
            callback?.onShowFailed("Ad are not ready")
            // A failed show still starts loading for the next request.
            load(type)
            return@selft
        }
        // lastActive is keyed by the requested type, so a rewarded request served by an
        // interstitial is recorded under Rewarded.
        lastActive[type] = agent.info.net
        if (agent.adType == AdType.Interstitial) settings.restartInterstitialInterval()
        agent.show(callback)
    }

    private fun showBanner(view: InternalBannerLogic) {
        // Nothing changes unless a ready banner agent has a view.
        val agent = readyAgent(AdType.Banner) as? MediationBannerAgent ?: return
        val adView = agent.view ?: return
        removeBannerContent(view)
        (adView.parent as? ViewGroup)?.removeView(adView)
        view.addView(adView, bannerSize.widthPixels(view.context), bannerSize.heightPixels(view.context))
        lastActive[AdType.Banner] = agent.info.net
        agent.show(view)
        val refresh = settings.bannerRefreshInterval
        // Each show schedules a reload after bannerRefreshInterval seconds, so 30 gives 30000 ms;
        // removeBannerContent above has already cancelled the previous job.
        if (refresh > 0) bannerRefreshJob = CASHandler.main(refresh * 1000L) {
            // The job acts only if this view is still the banner view, so a hidden or replaced
            // view is not refilled.
            if (bannerView === view) {
                removeBannerContent(view)
                load(AdType.Banner)
            }
        }
    }

    private fun removeBannerContent(view: InternalBannerLogic) {
        // Cancelling here stops the pending refresh for every caller that empties the banner.
        bannerRefreshJob?.cancel()
        // Only ad views whose parent is this view are removed; views in another container stay
        // where they are.
        agents[AdType.Banner]?.forEach { agent ->
            (agent as? MediationBannerAgent)?.view?.let { if (it.parent === view) view.removeView(it) }
        }
    }

    /**
     * Takes the ad out of the banner view that no longer shows.
     */
    fun hideBanner(view: InternalBannerLogic) = CASHandler.selft {
        removeBannerContent(view)
        // A view that is not the current one is still emptied and closed, but bannerView is left
        // alone.
        if (bannerView === view) bannerView = null
        view.onClosed()
    }

    override fun hideBanner() {
        bannerView?.let { hideBanner(it) }
    }
}
