/*
 * Starts a Dravivan native ad load on construction and acts as the SDK's listener for that load.
 * The first load outcome goes to the request, which is then dropped. On success, a
 * DravivanNativeAdContent is created and kept. Later click and display-failure events are
 * forwarded to the listener attached to that content. Display and close events are only logged,
 * and only in debug mode.
 */
package com.velvovik.adapters.dravivan

import android.util.Log
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.android.CAS
import com.dravivan.sdk.ad.nativead.AdLoader
import com.dravivan.sdk.ad.nativead.NativeAd
import com.dravivan.sdk.ad.nativead.NativeAdListener
import com.dravivan.sdk.ad.nativead.NativeAdOptions
import com.dravivan.sdk.ad.video.VideoOptions
import com.dravivan.sdk.ad.utils.error.Error

internal class DravivanNativeAdLoader(
    request: MediationNativeAdRequest,
    localExtras: Map<String, Any>
) : NativeAdListener(), MediationAdLoader {

    /**
     * The request is kept in a nullable field so it can be cleared after its first outcome and
     * never completed twice.
     */
    private var request: MediationNativeAdRequest? = request
    /**
     * This stays null until a load succeeds while the request is still pending. Until then, click
     * and display events have nowhere to go.
     */
    private var content: DravivanNativeAdContent? = null

    init {
        val adChoicesPlacement = request.adChoicesPlacement
        // Any bid response travels to the SDK as the request id, and this object is set as the
        // load listener.
        val nativeAdOptions = NativeAdOptions.Builder()
            .setAdChoicesPlacement(adChoicesPlacement)
            .setRequestId(request.bidResponse)
            .setLocalExtra(localExtras)
            .setLoadListener(this)
            .build()
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(request.isStartVideoMuted)
            .build()
        // The built AdLoader is not stored. All further results arrive only through this listener.
        AdLoader.Builder(request.context, request.unitId)
            .setNativeAdOptions(nativeAdOptions)
            .setVideoOptions(videoOptions)
            .build()
            .loadAd()
    }

    override fun onAdLoadSuccess(placementId: String, nativeAd: NativeAd) {
        // If the request has already been consumed, the new ad is not wrapped, and any earlier
        // content stays in place.
        request?.let {
            val loadedContent = DravivanNativeAdContent(nativeAd)
            content = loadedContent
            it.onSuccess(loadedContent)
        }
        request = null
    }

    override fun onAdLoadFailed(placementId: String, error: Error) {
        request?.onFailure(error.toAdError())
        request = null
    }

    override fun onAdDisplayed(placementId: String) {
        // Nothing is forwarded here. The event only produces a debug log line tagged with the
        // listener's log tag.
        content?.listener?.let { listener ->
            if (CAS.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", listener.logTag + ": onAdDisplayed")
        }
    }

    override fun onAdDisplayFailed(placementId: String, error: Error) {
        // A display failure that arrives before any load outcome fails the pending request. After
        // a successful load, the request is gone, so only the content listener hears about the
        // failure.
        request?.onFailure(error.toAdError())
        request = null

        content?.let { content ->
            content.listener?.onAdFailedToShow(content, error.toAdError())
        }
    }

    override fun onAdClicked(placementId: String) {
        content?.let { content ->
            content.listener?.onAdClicked(content)
        }
    }

    override fun onAdClosed(placementId: String) {
        content?.listener?.let { listener ->
            if (CAS.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", listener.logTag + ": onAdClosed")
        }
    }
}
