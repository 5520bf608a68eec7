/*
 * Wraps a HyBid banner view as a mediation banner. The constructor picks the view type from the
 * request's size id, then either renders a supplied bid response or loads by unit id. The first
 * HyBid load callback reports once to the request, and clicks and impressions go to whatever
 * listener getListener() returns. createView hands back the same view built at construction.
 */
package com.velvovik.adapters.verve

import android.view.View

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.HyBidMRectAdView

class VerveBannerAd(
    request: MediationBannerAdRequest
) : MediationAdBase(), MediationBannerAd, HyBidAdView.Listener, MediationAdLoader {

    /**
     * Kept nullable so the load result reaches the request at most once, because both load
     * callbacks clear it after reporting.
     */
    private var request: MediationBannerAdRequest? = request

    // Size id 2 is the medium rectangle preset
    private val adView: HyBidAdView = if (request.adSizeId == 2) {
        HyBidMRectAdView(request.context)
    } else {
        HyBidAdView(request.context, toAdSize(request.adSizeId))
    }

    init {
        adView.layoutParams = request.createAdLayout()
        val bid = request.bidResponse
        if (bid != null) {
            adView.renderAd(bid, this)
        } else {
            // With no bid response, the ad is fetched by app token and unit id, and either path
            // reports back through this object's listener methods.
            adView.load(HyBid.getAppToken(), request.unitId, this)
        }
    }

    /**
     * Maps size ids to HyBid sizes, so 1 gives 728x90 and any id outside 0 to 2 falls back to
     * 300x50. The constructor never passes 2 here, since that id builds the MRect view instead.
     */
    private fun toAdSize(sizeType: Int): AdSize {
        return when (sizeType) {
            0 -> AdSize.SIZE_320x50
            1 -> AdSize.SIZE_728x90
            2 -> AdSize.SIZE_300x250
            else -> AdSize.SIZE_300x50
        }
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        return adView
    }

    override fun onAdClick() {
        getListener()?.onAdClicked(this)
    }

    override fun onAdImpression() {
        getListener()?.onAdImpression(this)
    }

    override fun onAdLoadFailed(error: Throwable?) {
        request?.onFailure(VerveErrors.toAdError(error))
        request = null
    }

    override fun onAdLoaded() {
        // The creative id is stored before onSuccess so it is already set when the request
        // receives this ad.
        setCreativeId(adView.creativeId)

        request?.onSuccess(this)
        request = null
    }

    override fun destroy() {
        super.destroy()
        // The HyBid view is destroyed inside CASHandler.main, after the base cleanup in
        // super.destroy().
        CASHandler.main {
            adView.destroy()
        }
    }
}
