/*
 * Translates a HyBid load failure into a mediation AdError, mapping known HyBidError codes to
 * shared constants, to code 10 with the message, or otherwise to code 0 with the message.
 */
package com.velvovik.adapters.verve

import com.cleversolutions.ads.AdError

import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.HyBidErrorCode

object VerveErrors {

    fun toAdError(e: Throwable?): AdError {
        if (e != null && e is HyBidError) {
            when (e.errorCode) {
                HyBidErrorCode.AUCTION_NO_AD, HyBidErrorCode.NO_FILL, HyBidErrorCode.NULL_AD -> {
                    return AdError.NO_FILL
                }
                HyBidErrorCode.NOT_INITIALISED -> {
                    return AdError.NOT_INITIALIZED
                }
                HyBidErrorCode.DISABLED_FORMAT, HyBidErrorCode.INVALID_ASSET, HyBidErrorCode.INVALID_AD, HyBidErrorCode.INVALID_ZONE_ID -> {
                    return AdError(10, e.message)
                }
                HyBidErrorCode.EXPIRED_AD -> {
                    return AdError.EXPIRED
                }
                else -> {
                    return AdError(0, e.message)
                }
            }
        }
        // A null error or any Throwable that is not a HyBidError ends up here, and its message is
        // dropped.
        return AdError(0)
    }
}
