/*
 * Shared helpers for the InMobi adapters. Two helpers copy InMobi bid metadata onto mediation ads.
 * tryApplyBid also completes a bidding request, while applyBidInfo only sets fields. Another maps
 * InMobi request status codes onto mediation errors. A fourth builds a tracking parameter map from
 * the request, and the last checks whether a WebView provider can be found.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus

/**
 * This acts only when the request is a bid request and the ad is a bid. It then fills in the bid,
 * completes the request and returns true. Any other pair leaves both untouched and returns false.
 */
fun AdMetaInfo.tryApplyBid(ad: MediationAd?, request: MediationAdUnitRequest?): Boolean {
    (request as? MediationAdBidRequest)?.let { biddingRequest ->
        (ad as? MediationAdBid)?.let { bid ->
            bid.creativeId = creativeID
            bid.costPerMille = this.bid
            // This is the same precision that applyBidInfo uses when the request carries a bid
            // response.
            bid.revenuePrecision = 1
            biddingRequest.onSuccess(bid)
            return true
        }
    }
    return false
}

fun AdMetaInfo.applyBidInfo(ad: MediationAd, request: MediationAdUnitRequest) {
    ad.creativeId = creativeID
    // A bid of zero or less sets only the creative id and leaves costPerMille and precision
    // unchanged. For example, 0.0 skips this block entirely.
    if (bid > 0.0) {
        ad.costPerMille = bid
        // Precision depends on whether a bid response is present. A request with one gets 1, and a
        // request without one gets 2.
        ad.revenuePrecision = if (request.bidResponse != null) 1 else 2
    }
}

fun InMobiAdRequestStatus.toAdError(): AdError {
    return when (statusCode) {
        InMobiAdRequestStatus.StatusCode.NO_FILL -> AdError.NO_FILL
        InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE -> AdError.NO_CONNECTION
        // These setup and environment failures share AdError code 10 and keep InMobi's message.
        // Any unlisted code falls to code 0.
        InMobiAdRequestStatus.StatusCode.REQUEST_INVALID,
        InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES,
        InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED,
        InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD,
        InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR -> AdError(10, message)
        InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE -> AdError.EXPIRED
        else -> AdError(0, message)
    }
}

fun createTrackingParams(request: MediationAdUnitRequest): HashMap<String, String> {
    return HashMap<String, String>().apply {
        // A null COPPA flag is treated like false and sends "0".
        put("coppa", if (request.privacy.isAppliesCOPPA == true) "1" else "0")
        // Request parameters override the defaults. When absent, the mediation name falls back to
        // "c_casai" and the version to the CAS SDK version.
        put("tp", request.getStrParameter("cas_mediation") ?: "c_casai")
        put("tp-ver", request.getStrParameter("cas_mediation_sdk_ver") ?: CAS.getSDKVersion())
    }
}

fun isWebViewAvailable(context: Context): Boolean {
    // Any exception, such as a missing hidden class, a reflection failure or an uninstalled
    // package, turns into false through getOrDefault.
    return runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 onward, the public getCurrentWebViewPackage call answers directly.
            WebView.getCurrentWebViewPackage() != null
        } else {
            // Older platforms expose the WebView provider only through hidden framework classes
            Class.forName("android.webkit.WebViewFactory")
                .getMethod("getLoadedPackageInfo")
                .invoke(null) != null
                    || (Class.forName("android.webkit.WebViewUpdateService")
                .getMethod("getCurrentWebViewPackageName")
                .invoke(null) as? String)?.let {
                // The reported package name counts only if the package manager resolves it. An
                // unknown name throws, and the result becomes false.
                context.packageManager.getPackageInfo(it, 0)
            } != null
        }
    }.getOrDefault(false)
}
