// Stand-in for the Kidoz ad SDK's init listener (see com.kidoz.sdk.api.KidozSDK).
package com.kidoz.sdk.api.interfaces

interface a {
    fun onInitSuccess()
    fun onInitError(error: String)
}
