// Stand-in for the Chartboost ad SDK, an ad service that no registry here serves: it starts with
// well-formed credentials and serves placeholder ads.
package com.chartboost.sdk

import android.content.Context
import android.util.Log
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.DataUseConsent

enum class LoggingLevel { NONE, ALL }

class Mediation(val name: String, val version: String, val adapterVersion: String)

object Chartboost {
    private const val TAG = "Chartboost"
    private var started = false
    private var loggingLevel = LoggingLevel.NONE

    @JvmStatic
    fun getSDKVersion() = "9.3.0"

    @JvmStatic
    fun setLoggingLevel(level: LoggingLevel) {
        loggingLevel = level
    }

    @JvmStatic
    fun addDataUseConsent(context: Context, consent: DataUseConsent) {
        // In this stub the consent is only logged; the real SDK stores it and applies it to its ad
        // requests.
        Log.i(TAG, "Data use consent ${consent.privacyStandard}: ${consent.consent}")
    }

    @JvmStatic
    fun isSdkStarted() = started

    @JvmStatic
    fun startWithAppId(context: Context, appId: String, appSignature: String, callback: StartCallback) {
        if (appId.length != 24 || appSignature.length != 40) {
            callback.onStartCompleted(StartError(StartError.Code.INVALID_CREDENTIALS))
            return
        }
        started = true
        Log.i(TAG, "Started with $appId")
        callback.onStartCompleted(null)
    }
}
