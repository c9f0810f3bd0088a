/*
 * Checks both consent sheets. DialogFactory.create must return a material bottom sheet that cannot
 * be cancelled or dragged and opens expanded. FallbackSheetDialog, once given the consent layout
 * and expanded, must fill the window width at the bottom. Both must show the "Privacy consent"
 * text exactly once.
 */
package com.cleversolutions.internal.consent

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import com.cleversolutions.ads.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogFactoryTest {
    /**
     * Material and AppCompat views need an AppCompat theme to inflate, so the application context
     * is wrapped in one.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)

    /**
     * Counts the views in the dialog's window whose text contains "Privacy consent", ignoring
     * case; 1 means the consent layout was inflated exactly once.
     */
    private fun shownText(dialog: android.app.Dialog) = ArrayList<View>().also {
        dialog.window!!.decorView.findViewsWithText(it, "Privacy consent", View.FIND_VIEWS_WITH_TEXT)
    }.size

    @Test
    fun materialSheetIsExpandedFixedAndNotCancelable() {
        val dialog = DialogFactory.create(context) as BottomSheetDialog
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(dialog.behavior.isDraggable)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialog.behavior.state)
        assertEquals(1, shownText(dialog))
    }

    @Test
    fun fallbackSheetSitsExpandedAtTheBottom() {
        val dialog = FallbackSheetDialog(context)
        dialog.setContentView(R.layout.cas_consent_layout)
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        val attributes = dialog.window!!.attributes
        assertEquals(Gravity.BOTTOM, attributes.gravity)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attributes.width)
        assertEquals(1, shownText(dialog))
    }
}
