// Stand-in for the Chartboost ad SDK's start error (see com.chartboost.sdk.Chartboost).
package com.chartboost.sdk.events

class StartError(val code: Code) {
    enum class Code { INVALID_CREDENTIALS }
}
