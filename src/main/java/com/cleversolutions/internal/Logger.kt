package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.ads.android.CAS

/**
 * The log of the mediation; debug lines are written only in debug mode.
 */
object Logger {
    private const val TAG = "CAS"

    /**
     * Read on each call, so a change of debug mode takes effect at once.
     */
    val debugEnabled: Boolean
        get() = CAS.getSettings().debugMode

    fun error(message: String, e: Throwable? = null) {
        Log.e(TAG, message, e)
    }

    /**
     * Takes the throwable first so it can be called with no message; the empty default is then
     * logged as the message.
     */
    fun error(e: Throwable, message: String = "") {
        Log.e(TAG, message, e)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun debug(message: String) {
        if (debugEnabled) Log.d(TAG, message)
    }
}
