// Stand-in for the Kidoz ad SDK's log switch (see com.kidoz.sdk.api.KidozSDK).
package com.kidoz.sdk.api.general.utils

object a {
    @JvmStatic
    fun a(debug: Boolean) {
        com.kidoz.sdk.api.KidozSDK.logging = debug
    }
}
