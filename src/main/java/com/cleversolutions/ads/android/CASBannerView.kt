package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.internal.InternalBannerLogic
import com.cleversolutions.internal.MediationManagerImpl

/**
 * The view that shows the manager's banner while it is shown itself.
 */
class CASBannerView : InternalBannerLogic {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * With a null manager, or one that is not a MediationManagerImpl, loadNextAd does nothing.
     */
    constructor(context: Context, manager: MediationManager?, position: AdPosition) : super(context, manager, position)

    /**
     * Loads the next banner ad, shown here once loaded while the view is shown.
     */
    fun loadNextAd() {
        (manager as? MediationManagerImpl)?.loadBanner()
    }
}
