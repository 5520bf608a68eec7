/*
 * Translates both Dravivan error types into the mediation AdError. Each listed SDK code maps to a
 * shared AdError constant or to a numbered AdError that keeps the SDK message. Any unlisted code
 * becomes code 0 with the original message.
 */
package com.velvovik.adapters.dravivan

import com.cleversolutions.ads.AdError
import com.dravivan.sdk.ad.utils.error.Error
import com.dravivan.sdk.utils.error.InternalError

fun InternalError.toAdError(): AdError {
    return when(errorCode) {
        111, 112 -> AdError(10, errorMessage)
        121 -> AdError.NO_CONNECTION
        241 -> AdError.NO_FILL
        242 -> AdError(7, errorMessage)
        else -> AdError(0, errorMessage)
    }
}

fun Error.toAdError(): AdError {
    return when(code) {
        204, 205, 111, 112 -> AdError(10, message)
        209 -> AdError.NO_FILL
        241 -> AdError.NO_FILL
        401 -> AdError.NOT_INITIALIZED
        402 -> AdError.NO_CONNECTION
        121, 207 -> AdError.NO_CONNECTION
        201 -> AdError.NOT_INITIALIZED
        242 -> AdError.NOT_INITIALIZED
        else -> AdError(0, message)
    }
}
