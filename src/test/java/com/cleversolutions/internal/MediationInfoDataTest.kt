/*
 * Pins down MediationInfoData: its identifier, its typed settings getters, its load-mode default
 * and its equality. Each getter takes a key, a demo value and a fallback. With settings "DEMO" it
 * returns the demo value. Otherwise it parses the settings as JSON and returns the field, falling
 * back to the third argument when the field is missing, empty or zero, and throwing an Error with
 * the message "Empty ID" when that fallback is null.
 */
package com.cleversolutions.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediationInfoDataTest {

    @Test
    fun identifierIsNetOrNetAndLabel() {
        assertEquals("Kidoz", MediationInfoData("Kidoz").identifier)
        assertEquals("Kidoz_2", MediationInfoData("Kidoz", "2").identifier)
    }

    @Test
    fun demoSettingsGiveDemoValues() {
        val info = MediationInfoData("PSVTarget", settings = "DEMO")
        assertEquals("demo", info.getString("name", "demo", null))
        assertEquals(7, info.getInt("id", 7, null))
        assertEquals(8L, info.getLong("id", 8L, null))
    }

    @Test
    fun missingEmptyOrZeroFieldsGiveDefaultOrThrow() {
        val info = MediationInfoData("Net", settings = """{"name":"x","empty":"","zero":0,"id":5,"big":9000000000}""")
        assertEquals("x", info.getString("name", "demo", null))
        assertEquals("def", info.getString("empty", "demo", "def"))
        assertEquals(5, info.getInt("id", 0, null))
        assertEquals(3, info.getInt("zero", 0, 3))
        assertEquals(9000000000L, info.getLong("big", 0L, null))
        assertEquals(4L, info.getLong("none", 0L, 4L))
        // Each of these three calls has a null fallback: a missing key, a zero read as an int, and
        // an empty string read as a long.
        assertEquals("Empty ID", assertThrows(Error::class.java) { info.getString("none", "", null) }.message)
        assertEquals("Empty ID", assertThrows(Error::class.java) { info.getInt("zero", 0, null) }.message)
        assertEquals("Empty ID", assertThrows(Error::class.java) { info.getLong("empty", 0L, null) }.message)
        assertEquals(5, info.readSettings().getInt("id"))
    }

    @Test
    fun loadingModeDefaultReplacesOnlyModesZeroAndTwo() {
        // Each pair is a starting mode and the mode expected after defaulting to 3: modes 0 and 2
        // are replaced, and mode 1 is kept.
        for ((mode, expected) in listOf(0 to 3, 2 to 3, 1 to 1)) {
            val info = MediationInfoData("Net", load_mode = mode)
            info.setLoadingModeDefault(3)
            assertEquals(expected, info.load_mode)
        }
    }

    @Test
    fun equalityByNetAndLabelOnly() {
        val a = MediationInfoData("Net", "L", "{}", 1, 0)
        // Only the first two arguments match those of a, yet equals and hashCode still agree.
        val b = MediationInfoData("Net", "L", "DEMO", 5, 2)
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertNotEquals(a, MediationInfoData("Net", "M"))
    }
}
