/*
 * Checks under Robolectric that CASTestActivity.openDebugger starts the debug screen for a given
 * manager. The intent recorded on the host activity is replayed to build that screen. The screen
 * must hold the same manager in its static field, show the up arrow in its support action bar, and
 * start finishing once the home item is selected.
 */
package com.cleversolutions.ads.testsuit

import android.app.Activity
import androidx.appcompat.app.ActionBar
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class CASTestActivityTest {

    @Test
    fun debuggerOpensWithUpArrowAndClosesOnUp() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = CAS.initialize(host, "app", 15, false, null)
        CASTestActivity.openDebugger(host, manager)
        // nextStartedActivity returns the intent that openDebugger started, so the screen is built
        // with exactly those extras.
        val intent = shadowOf(host).nextStartedActivity
        val screen = Robolectric.buildActivity(CASTestActivity::class.java, intent).setup().get()
        assertSame(manager, CASTestActivity.manager)
        assertNotNull(screen.actionBar)
        val options = screen.supportActionBar!!.displayOptions
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, options and ActionBar.DISPLAY_HOME_AS_UP)
        screen.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(screen.isFinishing)
    }
}
