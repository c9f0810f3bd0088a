/*
 * Tests the static CASBridgeSettings facade: tri-state privacy codes, values read back through it
 * or through CAS.settings, and JSON that applySettings applies on the CASHandler thread.
 */
package com.cleversolutions.ads.platforms

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CASBridgeSettingsTest {

    /**
     * Posts a countdown to CASHandler after applySettings and waits up to five seconds for it. The
     * assertions then run after the applied settings, given that the handler keeps posting order.
     */
    private fun applyAndWait(json: String) {
        CASBridgeSettings.applySettings(json)
        val done = CountDownLatch(1)
        CASHandler.post { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun triStateCodesMapToTrueFalseAndUnset() {
        // Codes 1 and 2 read back as set; any other code, here 7 or 0, reads back as 0.
        for ((code, expected) in listOf(1 to 1, 2 to 2, 7 to 0, 0 to 0)) {
            CASBridgeSettings.doNotSellStatus = code
            CASBridgeSettings.userConsentStatus = code
            CASBridgeSettings.taggedAudience = code
            assertEquals(expected, CASBridgeSettings.doNotSellStatus)
            assertEquals(expected, CASBridgeSettings.userConsentStatus)
            assertEquals(expected, CASBridgeSettings.taggedAudience)
        }
        // The loop ends at code 0, and CAS.settings.consent is null, which the bridge reports as
        // consent false; code 1 turns it true.
        assertEquals(null, CAS.settings.consent)
        assertFalse(CASBridgeSettings.consent)
        CASBridgeSettings.userConsentStatus = 1
        assertTrue(CASBridgeSettings.consent)
    }

    @Test
    fun valuesReadBackAndDuplicateDeviceIdsCollapse() {
        CASBridgeSettings.nativeDebug = true
        CASBridgeSettings.mutedAdSounds = true
        CASBridgeSettings.analyticsCollectionEnabled = true
        CASBridgeSettings.loadingMode = 3
        CASBridgeSettings.refreshBannerDelay = 45
        // The duplicate "a" collapses, so CAS.settings holds the set {a, b}.
        CASBridgeSettings.setTestDeviceIds(mutableListOf("a", "b", "a"))
        assertTrue(CASBridgeSettings.nativeDebug && CASBridgeSettings.mutedAdSounds)
        assertTrue(CASBridgeSettings.analyticsCollectionEnabled)
        assertEquals(3, CASBridgeSettings.loadingMode)
        assertEquals(45, CASBridgeSettings.refreshBannerDelay)
        assertEquals(setOf("a", "b"), CAS.settings.testDeviceIDs)
        assertEquals("3.1.6", CASBridgeSettings.getSDKVersion())
        // Debug is switched off again so that it does not stay on for later tests.
        CASBridgeSettings.nativeDebug = false
    }

    @Test
    fun applySettingsOnTheWorkerAndIgnoresMalformedJson() {
        // The codes start at zero, so the JSON below is what sets the children tag and doNotSell.
        CASBridgeSettings.doNotSellStatus = 0
        CASBridgeSettings.taggedAudience = 0
        CASBridgeSettings.refreshBannerDelay = 30
        // childrenTagged 1 gives tagged true and ccpa 2 gives doNotSell false, the same as the
        // tri-state codes.
        applyAndWait("""{"analytics":true,"childrenTagged":1,"ccpa":2,"muted":true,"bannerRefresh":60,"loadingMode":1}""")
        assertTrue(CAS.settings.analyticsCollectionEnabled && CAS.settings.mutedAdSounds)
        assertEquals(true, CAS.settings.isTaggedForChildren())
        assertEquals(false, CAS.settings.doNotSell)
        assertEquals(60, CAS.settings.bannerRefreshInterval)
        assertEquals(1, CAS.settings.loadingMode)

        // Zero ccpa, childrenTagged and bannerRefresh keep the values; codes read as in the tri-state.
        applyAndWait("""{"childrenTagged":2,"bannerRefresh":0,"loadingMode":2}""")
        assertEquals(false, CAS.settings.isTaggedForChildren())
        assertEquals(false, CAS.settings.doNotSell)
        assertEquals(60, CAS.settings.bannerRefreshInterval)
        // analytics is absent from this JSON and now reads false.
        assertFalse(CAS.settings.analyticsCollectionEnabled)
        applyAndWait("""{"ccpa":1}""")
        assertEquals(true, CAS.settings.doNotSell)

        // This JSON is cut short, so none of it applies: analytics stays false and doNotSell stays
        // true.
        applyAndWait("""{"analytics":true,"ccpa":2""")
        assertFalse(CAS.settings.analyticsCollectionEnabled)
        assertEquals(true, CAS.settings.doNotSell)
    }
}
