/*
 * Opens a debugger screen for a MediationManager: openDebugger stores the manager weakly in the
 * companion and starts this activity, which exposes it through the internal manager property. The
 * activity shows an empty FrameLayout, wraps the support action bar if one exists, and finishes on
 * every options item selection.
 */
package com.cleversolutions.ads.testsuit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cleversolutions.ads.MediationManager
import java.lang.ref.WeakReference

class CASTestActivity : AppCompatActivity() {

    private var actionBarHelper: ActionBarHelper? = null
    /**
     * This is null when the theme gives no support action bar, since it is only set in onCreate.
     */
    internal val actionBar get() = actionBarHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        supportActionBar?.let {
            actionBarHelper = ActionBarHelper(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    companion object {
        // Held weakly so the debugger screen does not keep the manager alive
        private var managerRef: WeakReference<MediationManager>? = null

        /**
         * This is null before openDebugger is called or after the manager has been
         * garbage-collected.
         */
        internal val manager get() = managerRef?.get()

        @JvmStatic
        fun openDebugger(activity: Activity, manager: MediationManager) {
            val intent = Intent(activity, CASTestActivity::class.java)
            // The manager is stored before startActivity so it is set by the time the activity is
            // created. A later call replaces it.
            this.managerRef = WeakReference(manager)
            activity.startActivity(intent)
        }
    }
}
