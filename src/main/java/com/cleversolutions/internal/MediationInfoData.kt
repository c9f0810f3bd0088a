/*
 * Holds one mediation network entry: a network name, an optional label, a raw JSON settings
 * string, a level and a loading mode. The typed getters parse the settings string again on every
 * call, and return the given demo value when settings equals the demo marker. Equality and hashing
 * use only net and label.
 */
package com.cleversolutions.internal

import androidx.annotation.Keep

import com.cleversolutions.ads.mediation.MediationInfo

import org.json.JSONObject

@Keep
data class MediationInfoData(
    override var net: String = "",
    override var label: String = "",
    override var settings: String = "",
    override var lvl: Int = 0,
    var load_mode: Int = 2
) : MediationInfo {

    /**
     * Example: net "A" with label "" gives "A", and with label "b" gives "A_b".
     */
    override val identifier: String
        get() = if (label.isEmpty()) net else "${net}_$label"

    override val isDemo: Boolean
        get() = settings == demoId

    @Deprecated("Not used")
    val isBlocked: Boolean
        get() {
            return false
        }

    /**
     * load_mode starts at 2, so a fresh entry takes the passed mode, while any other explicit mode
     * is kept.
     */
    override fun setLoadingModeDefault(mode: Int) {
        // Only modes 0 and 2 may be replaced by the default
        if (load_mode == 0 || load_mode == 2) {
            load_mode = mode
        }
    }

    /**
     * A settings string that is not valid JSON makes the JSONObject constructor throw
     * JSONException.
     */
    override fun readSettings(): JSONObject {
        return JSONObject(settings)
    }

    override fun getString(field: String, demo: String, defVal: String?): String {
        if (isDemo) return demo
        // A missing field and an empty string both count as absent, and a null defVal then throws
        // Error.
        val value = JSONObject(settings).optString(field, "")
        if (value.isEmpty()) {
            defVal ?: throw Error("Empty ID")
            return defVal
        }
        return value
    }

    override fun getInt(field: String, demo: Int, defVal: Int?): Int {
        if (isDemo) return demo
        // Because 0 doubles as the absent marker, a stored 0 also falls back to defVal or throws.
        val value = JSONObject(settings).optInt(field, 0)
        if (value == 0) {
            return defVal ?: throw Error("Empty ID")
        }
        return value
    }

    override fun getLong(field: String, demo: Long, defVal: Long?): Long {
        if (isDemo) return demo
        val value = JSONObject(settings).optLong(field, 0L)
        if (value == 0L) {
            defVal ?: throw Error("Empty ID")
            return defVal
        }
        return value
    }

    override fun toString(): String {
        if (settings.isEmpty()) return "$identifier with no data"
        return "$identifier with $settings"
    }

    /**
     * Entries with the same net and label are equal whatever their settings, lvl or load_mode,
     * which keeps this consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is MediationInfoData
                && net == other.net && label == other.label
    }

    override fun hashCode(): Int {
        var result = net.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    companion object {
        const val demoId = "DEMO"
    }
}
