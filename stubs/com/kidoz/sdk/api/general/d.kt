// Stand-in for the Kidoz ad SDK's init event (see com.kidoz.sdk.api.KidozSDK): 1 success,
// 2 no server result, 3 validation failed.
package com.kidoz.sdk.api.general

class d(private val code: Int) {
    fun b() = code
}
