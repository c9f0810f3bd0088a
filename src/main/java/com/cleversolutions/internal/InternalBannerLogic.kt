/*
 * A base banner-ad view: a RelativeLayout that asks a MediationManager to show a banner inside
 * itself while it is on screen, and to hide it once it is not. View lifecycle callbacks (attach,
 * detach, visibility and window visibility) drive showBanner and releaseBanner. The private
 * isShowing flag stops show requests from repeating until a release or onClosed clears it. The
 * view is also the manager's AdCallback and forwards events to listener. When the orientation
 * changes it can hide a banner whose size no longer fits and request a new adaptive size one
 * second later.
 */
package com.cleversolutions.internal

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import com.cleversolutions.basement.CASHandler

abstract class InternalBannerLogic : RelativeLayout, AdCallback {

    constructor(context: Context) : super(context) {
        // Center position and no size are used here, so the manager's current banner size is left
        // untouched.
        setup(context, null, AdPosition.Center, null)
    }

    constructor(context: Context, manager: MediationManager?, position: AdPosition) : super(context) {
        setup(context, manager, position, null)
    }

    /**
     * Layout-inflation constructors read the bannerSize and bannerPosition attributes before
     * running setup.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) {
        var size: AdSize? = AdSize.Default
        var position: AdPosition = AdPosition.Center
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs,
                R.styleable.CASBannerView, defStyleAttr, 0)
            // Attribute codes map to sizes. Code 3 gives an adaptive size measured from this
            // container, or a fixed BANNER in the layout editor; 0 and unknown codes give
            // AdSize.Default.
            size = when (a.getInt(R.styleable.CASBannerView_bannerSize, 0)) {
                1 -> AdSize.getSmartBanner(context)
                2 -> AdSize.BANNER
                3 -> if (this.isInEditMode)
                    AdSize.BANNER
                else
                    AdSize.getAdaptiveBannerInContainer(this)
                4 -> AdSize.LEADERBOARD
                5 -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.Default
            }

            // The position attribute is used as an index into AdPosition.values() and defaults to
            // Center's ordinal, so it must be a valid AdPosition ordinal.
            position = AdPosition.values()[a.getInt(
                R.styleable.CASBannerView_bannerPosition,
                position.ordinal)]

            // The TypedArray must be recycled after use, as the Android API requires.
            a.recycle()
        }

        setup(context, null, position, size)
    }

    /**
     * The manager is resolved lazily. While the backing field is null, each read asks
     * CAS.getManager(), so a view built before initialization picks up the global manager once one
     * exists.
     */
    open var manager: MediationManager? = null
        get() {
            if (field == null)
                field = CAS.getManager()
            return field
        }

    /**
     * This is true from the moment a show request is sent until releaseBanner or onClosed. It
     * guards showBanner against duplicate requests and releaseBanner against hiding twice.
     */
    private var isShowing = false

    /**
     * Callback for banner ad events.
     */
    open var listener: AdCallback? = null

    /**
     * Position of Banner View on Parent Layout.
     */
    open var position: AdPosition = AdPosition.TopLeft
        set(value) {
            // Undefined is ignored and keeps the previous position and gravity.
            if (value == AdPosition.Undefined) return
            field = value
            // The field changes at once, but gravity is set inside CASHandler.main, which reads
            // the field when it runs. If several positions are set in a row, the latest one wins.
            CASHandler.main {
                gravity = when (field) {
                    AdPosition.Center -> Gravity.CENTER
                    AdPosition.TopLeft -> Gravity.TOP or Gravity.START
                    AdPosition.TopCenter -> Gravity.TOP or Gravity.CENTER
                    AdPosition.TopRight -> Gravity.TOP or Gravity.END
                    AdPosition.BottomLeft -> Gravity.BOTTOM or Gravity.START
                    AdPosition.BottomCenter -> Gravity.BOTTOM or Gravity.CENTER
                    AdPosition.BottomRight -> Gravity.BOTTOM or Gravity.END
                    else -> Gravity.CENTER
                }
            }
        }

    /**
     * Flag for refresh adaptive banner size when screen orientation changing.
     *
     * Refresh will be performed when opposite orientation detected and "valid orientation" for current size was compiled.
     * Default value is `true`.
     */
    open var isRefreshAdaptiveSizeWhenChangingOrientation = true

    /**
     * Orientation is checked first. If a showing banner no longer fits the orientation,
     * handleOrientation hides it and this call stops. Only after that are duplicate requests and a
     * missing manager rejected.
     */
    private fun showBanner() {
        val orientationCurrent = this.resources.configuration.orientation
        if (handleOrientation(orientationCurrent)) return
        if (isShowing) return
        if (manager == null) {
            Logger.error("Displaying the banner is not possible because CAS was not initialized yet")
            return
        }
        isShowing = true
        manager?.show(AdType.Banner, this)
    }

    override fun onClicked() {
        listener?.onClicked()
    }

    override fun onClosed() {
        // Clearing the flag lets the next attach or visibility event request a new banner.
        isShowing = false
        listener?.onClosed()
    }

    override fun onComplete() {
        listener?.onComplete()
    }

    override fun onAttachedToWindow() {
        if (Logger.debugEnabled)
            Logger.debug("BannerView.onAttachedToWindow")
        super.onAttachedToWindow()

        // isShown is true only if this view and all its ancestors are visible.
        if (this.isShown) showBanner()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig == null)
            return
        if (Logger.debugEnabled)
            Logger.debug("BannerView.onConfigurationChanged $id to ${newConfig.orientation}")
        // This checks the view's own visibility rather than isShown, so a visible view inside a
        // hidden parent still reacts to the change.
        if (this.visibility == VISIBLE) {
            handleOrientation(newConfig.orientation)
        }
    }

    override fun onDetachedFromWindow() {
        if (Logger.debugEnabled)
            Logger.debug("BannerView.onDetachedFromWindow")
        super.onDetachedFromWindow()
        // Detaching hides the banner through the manager, but only if one was requested.
        releaseBanner()
    }

    override fun onShowFailed(message: String) {
        listener?.onShowFailed(message)
    }

    override fun onShown(ad: AdStatusHandler) {
        // Gravity is applied again now that the banner views exist as children, because setGravity
        // passes it on only when the value changes.
        applyGravity(gravity)
        listener?.onShown(ad)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val isShownCurrent = this.isShown
        if (Logger.debugEnabled)
            Logger.debug("BannerView.onVisibilityChanged $visibility isShown $isShownCurrent")
        // Because isShown is used, hiding any ancestor releases the banner and showing it again
        // requests a new one.
        if (isShownCurrent)
            showBanner()
        else
            releaseBanner()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        if (Logger.debugEnabled)
            Logger.debug("BannerView.onWindowVisibilityChanged $visibility")
        super.onWindowVisibilityChanged(visibility)
        // The window must be visible and the view shown; any other combination releases the
        // banner.
        if (visibility == VISIBLE && this.isShown)
            showBanner()
        else
            releaseBanner()
    }

    override fun setGravity(gravity: Int) {
        // The new gravity is passed explicitly because super has not stored it yet.
        if (gravity != this.gravity)
            applyGravity(gravity)
        super.setGravity(gravity)
    }

    private fun applyGravity(gravity: Int) {
        // Only adaptive banners are adjusted. A RelativeLayout child takes the gravity itself, a
        // FrameLayout child gets it on its first child's FrameLayout.LayoutParams, and other
        // children are left alone.
        if (manager?.getBannerSize()?.isAdaptive == true) {
            for (i in childCount - 1 downTo 0) {
                when (val view = getChildAt(i)) {
                    is RelativeLayout ->
                        view.gravity = gravity
                    is FrameLayout -> if (view.childCount > 0) {
                        val lp = view.getChildAt(0).layoutParams
                        if (lp is FrameLayout.LayoutParams) {
                            lp.gravity = gravity
                        }
                    }
                }
            }
        }
    }

    private fun setup(context: Context, manager: MediationManager?, position: AdPosition, size: AdSize?) {
        // A null manager falls back to CAS.getManager() through the lazy getter.
        this.manager = manager
        this.position = position
        // The size is stored on the manager, not in this view.
        if (size != null) this.manager?.setBannerSize(size)
        // In the layout editor, a placeholder of the requested size is drawn and no ad is
        // requested.
        if (this.isInEditMode) {
            addPlaceholder(context, size ?: AdSize.Default)
        } else if (this.isShown) {
            showBanner()
        }
    }

    private fun addPlaceholder(context: Context, size: AdSize) {
        val textView = TextView(context)
        textView.setBackgroundColor(Color.rgb(0, 196, 147))
        textView.setTextColor(Color.BLACK)
        textView.text = "CAS Banner View"
        textView.gravity = Gravity.CENTER
        // The placeholder's width and height come from the AdSize converted to pixels for this
        // context.
        this.addView(textView, size.widthPixels(context), size.heightPixels(context))
    }

    private fun releaseBanner() {
        if (isShowing) {
            isShowing = false
            // This requires the manager to be a MediationManagerImpl and hides only the banner
            // shown in this view.
            manager?.let { (it as MediationManagerImpl).hideBanner(this) }
        }
    }

    private fun handleOrientation(orientation: Int): Boolean {
        // The method returns true only after it has hidden the banner for an orientation change,
        // which tells showBanner to stop. That needs a showing banner, a size not valid for the
        // orientation, and no banner load in progress.
        if (!isShowing) return false
        val manager = manager ?: return false
        if (manager.getBannerSize().isValidOrientation(orientation)) return false
        if (manager is MediationManagerImpl && manager.bannerLoading.get()) return false
        if (Logger.debugEnabled)
            Logger.debug("BannerView.orientation changed $id to $orientation waiting 1 sec")
        manager.hideBanner()
        if (isRefreshAdaptiveSizeWhenChangingOrientation) {
            // Request the adaptive size for the new orientation after a 1 second delay
            CASHandler.main(1000L) {
                // The manager is read again through the property rather than the captured local.
                // The new adaptive size is measured from this container after the one-second
                // delay.
                this@InternalBannerLogic.manager?.setBannerSize(AdSize.getAdaptiveBannerInContainer(this@InternalBannerLogic))
                if (this@InternalBannerLogic.isShown)
                    showBanner()
            }
        } else {
            // With refresh disabled, only a warning is logged and the banner stays hidden.
            Log.w("CAS", "Screen orientation changed. Please set banner size for current orientation")
        }
        return true
    }

}
