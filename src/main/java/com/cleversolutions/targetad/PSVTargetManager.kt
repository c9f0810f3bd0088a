package com.cleversolutions.targetad

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * The game's own network: promotes the app named in its settings, as an image or a playable page.
 */
object PSVTargetManager {
    const val PLAYABLE = 8
    private const val TAG = "PSVTarget"
    private var debug = false
    private var demo = false
    private var tablet = false
    private var service: ContextService? = null
    private val caches = HashMap<Int, ContentCache>()

    val isDemo get() = demo
    val isTablet get() = tablet

    fun setDebugEnabled(debug: Boolean) {
        this.debug = debug
    }

    fun setDemoMode(demo: Boolean) {
        this.demo = demo
    }

    fun setContextService(service: ContextService) {
        this.service = service
    }

    fun setTablet(tablet: Boolean) {
        this.tablet = tablet
    }

    fun initialize() {
        // Created once; a repeated initialize keeps the existing cache and its ads.
        if (PLAYABLE !in caches) caches[PLAYABLE] = ContentCache(PLAYABLE, "Playable")
        if (debug) Log.d(TAG, "Initialized, demo $demo, tablet $tablet")
    }

    /**
     * The cache of the content type, or null.
     */
    fun cache(type: Int): ContentCache? = caches[type]

    /**
     * Throws until setContextService has been called.
     */
    internal val context: Context get() = service!!.context

    /**
     * The promoted app of the entry; in demo mode the demo values.
     */
    internal fun content(info: MediationInfo): PromoContent {
        fun field(name: String, demoValue: String) =
            if (demo) demoValue else info.getString(name, demoValue, if (name == "playable") "" else null)
        val packageId = field("package", "com.pelvinix.goodnight")
        val name = field("name", "Good Night")
        val image = field("image", "psv_target_promo")
        val page = field("playable", "")
        // An empty page gives an image ad; any other page makes it playable.
        return if (page.isEmpty()) PromoContent(packageId, name, image) else PlayableContent(packageId, name, image, page)
    }

    /**
     * Opens the store page of the promoted app.
     */
    internal fun openStore(context: Context, content: PromoContent) {
        try {
            // NEW_TASK is added because the context may not be an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${content.packageId}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Log.e(TAG, "Store page of ${content.packageId}", e)
        }
    }
}
