package com.cleversolutions.adapters

import android.app.Activity
import com.chartboost.sdk.Chartboost
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.MediationInfoData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ChartboostAdapterTest {

    @After
    fun resetPrivacy() {
        CAS.settings.consent = null
        CAS.settings.setTaggedForChildren(null)
    }

    @Test
    fun verifyRejectsBadAppIdAndSignature() {
        val id = "a".repeat(24)
        val signature = "s".repeat(40)
        val cases = mapOf("{}" to "App Id is empty",
            """{"appId":"short","signature":"$signature"}""" to "Invalid App Id",
            """{"appId":"$id"}""" to "App Signature is empty",
            """{"appId":"$id","signature":"short"}""" to "Invalid App signature Id",
            """{"appId":"$id","signature":"$signature"}""" to "")
        for ((settings, error) in cases) {
            val adapter = ChartboostAdapter()
            adapter.prepareSettings(MediationInfoData("Chartboost", settings = settings))
            assertEquals(error, adapter.getVerifyError())
        }
    }

    @Test
    fun sendsOnlyThePrivacySignalsSetAndStartsOnce() {
        CAS.settings.consent = true
        CAS.settings.doNotSell = null
        CAS.settings.setTaggedForChildren(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CAS.initialize(activity, "app", 15, false, null)
        CAS.initialize(activity, "app", 15, false, null)
        val logs = ShadowLog.getLogsForTag("Chartboost").map { it.msg }
        assertTrue(logs.contains("Data use consent gdpr: BEHAVIORAL"))
        assertTrue(logs.contains("Data use consent coppa: true"))
        assertTrue(logs.none { it.contains("us_privacy") })
        assertTrue(logs.count { it.startsWith("Started") } <= 1)
        assertTrue(Chartboost.isSdkStarted())
    }
}
