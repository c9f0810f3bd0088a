// Stand-in for the Kidoz ad SDK's ad formats (see com.kidoz.sdk.api.KidozSDK).
package com.kidoz.sdk.api.a

enum class a_2 { INTERSTITIAL, REWARDED_VIDEO }
