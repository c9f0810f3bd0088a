// Stand-in for the Chartboost ad SDK's ad screen (see com.chartboost.sdk.Chartboost).
package com.chartboost.sdk.view

import android.app.Activity

class CBImpressionActivity : Activity()
