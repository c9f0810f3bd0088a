package com.cleversolutions.ads.testsuit

import androidx.appcompat.app.ActionBar

/**
 * The action bar of the test suite screen: the up arrow closes it.
 */
internal class ActionBarHelper(actionBar: ActionBar) {
    /**
     * Only shows the arrow. The press arrives as the android.R.id.home options item.
     */
    init {
        actionBar.setDisplayHomeAsUpEnabled(true)
    }
}
