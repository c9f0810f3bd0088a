package com.cleversolutions.basement

import android.os.Handler

/**
 * A task posted to the main thread; cancel() drops it if it has not run yet.
 */
class CASJob internal constructor(private val handler: Handler, private val action: () -> Unit) : Runnable {

    override fun run() = action()

    fun cancel() {
        // Removes only a pending post of this job. An action that is running or done is not
        // stopped.
        handler.removeCallbacks(this)
    }
}
