/*
 * Describes one network's entry in an ad type's mediation: network name, label, raw settings,
 * level and identifier, with typed reads of the settings' fields.
 */
package com.cleversolutions.ads.mediation

import org.json.JSONObject

/**
 * One network's entry in the mediation settings of an ad type.
 */
interface MediationInfo {
    val net: String
    val label: String
    val settings: String
    val lvl: Int
    val identifier: String
    val isDemo: Boolean

    fun setLoadingModeDefault(mode: Int)

    fun readSettings(): JSONObject

    fun getString(field: String, demo: String = "", defVal: String? = null): String

    fun getInt(field: String, demo: Int = 0, defVal: Int? = null): Int

    fun getLong(field: String, demo: Long = 0L, defVal: Long? = null): Long
}
