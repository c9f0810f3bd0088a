/*
 * Robolectric tests for two network adapters: each settings JSON goes through prepareSettings on a
 * fresh adapter and the getVerifyError text is compared, and a double initialize is checked
 * through the lines the Chartboost SDK writes to the log.
 */
package com.cleversolutions.adapters

import android.app.Activity
import com.chartboost.sdk.Chartboost
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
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
class AdaptersTest {

    /**
     * CAS.settings is global, so consent and the children tag set in one test would otherwise
     * carry into the next.
     */
    @After
    fun resetPrivacy() {
        CAS.settings.consent = null
        CAS.settings.setTaggedForChildren(null)
    }

    private fun assertVerifyErrors(net: String, make: () -> MediationAdapter, cases: Map<String, String>) {
        for ((settings, error) in cases) {
            // A new adapter per case keeps earlier settings out of the next verify; an expected
            // empty string means the settings pass.
            val adapter = make()
            adapter.prepareSettings(MediationInfoData(net, settings = settings))
            assertEquals(error, adapter.getVerifyError())
        }
    }

    @Test
    fun adaptersRejectBadAppIdsAndKeys() {
        val id = "a".repeat(24)
        val signature = "s".repeat(40)
        // With no app id only the id error shows, though the signature is missing too; 24- and
        // 40-character values pass, while "short" fails.
        assertVerifyErrors("Chartboost", ::ChartboostAdapter, mapOf("{}" to "App Id is empty",
            """{"appId":"short","signature":"$signature"}""" to "Invalid App Id",
            """{"appId":"$id"}""" to "App Signature is empty",
            """{"appId":"$id","signature":"short"}""" to "Invalid App signature Id",
            """{"appId":"$id","signature":"$signature"}""" to ""))
        // Tokens of 1 to 48 characters pass, so 0 and 49 fail; the "12a" case has a valid token,
        // which leaves the non-integer id as its only fault.
        assertVerifyErrors("Kidoz", ::KidozAdapter, mapOf("{}" to "App Id is empty",
            """{"AppID":"12","Token":""}""" to "App Token must have 1-48 size",
            """{"AppID":"12","Token":"${"t".repeat(49)}"}""" to "App Token must have 1-48 size",
            """{"AppID":"12a","Token":"t"}""" to "App Id must be an integer",
            """{"AppID":"12","Token":"${"t".repeat(48)}"}""" to ""))
    }

    @Test
    fun sendsOnlyThePrivacySignalsSetAndStartsOnce() {
        // Consent true must reach the SDK as BEHAVIORAL and the children tag as coppa true, while
        // the null doNotSell must send no us_privacy signal.
        CAS.settings.consent = true
        CAS.settings.doNotSell = null
        CAS.settings.setTaggedForChildren(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CAS.initialize(activity, "app", 15, false, null)
        // Initializing twice may log Started at most once.
        CAS.initialize(activity, "app", 15, false, null)
        val logs = ShadowLog.getLogsForTag("Chartboost").map { it.msg }
        assertTrue(logs.contains("Data use consent gdpr: BEHAVIORAL"))
        assertTrue(logs.contains("Data use consent coppa: true"))
        assertTrue(logs.none { it.contains("us_privacy") })
        assertTrue(logs.count { it.startsWith("Started") } <= 1)
        assertTrue(Chartboost.isSdkStarted())
    }
}
