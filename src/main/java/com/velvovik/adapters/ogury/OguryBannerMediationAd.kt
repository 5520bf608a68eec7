/*
 * Builds an Ogury banner view for a mediation banner request and starts loading it as soon as the
 * object is constructed. The class is its own view listener. A loaded event or a non-show error
 * settles the stored request once. Show errors, clicks and impressions go to the listener held by
 * the ad base. createView returns the single view built in init, and destroy tears down the base
 * before the view.
 */
package com.velvovik.adapters.ogury

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener
import com.ogury.ad.common.OguryMediation

class OguryBannerMediationAd(
    request: MediationBannerAdRequest,
    mediation: OguryMediation
): MediationAdBase(), MediationBannerAd,
    MediationAdLoader, OguryBannerAdViewListener {

    /**
     * Set to null after the first loaded or load-error callback, so the request is settled only
     * once.
     */
    private var request: MediationBannerAdRequest? = request

    /**
     * Assigned in init because the size has to be chosen from the request before the view can be
     * created.
     */
    private val bannerView: OguryBannerAdView

    init {
        // Size id 2 selects the medium rectangle, anything else the small banner
        val size = if (request.adSizeId == 2)
            OguryBannerAdSize.MREC_300x250
        else OguryBannerAdSize.SMALL_BANNER_320x50

        bannerView = OguryBannerAdView(
            request.context, request.unitId, size, mediation
        )
        // Attached before load so the load callbacks reach this object.
        bannerView.setListener(this)
        bannerView.layoutParams = request.createAdLayout()
        bannerView.load(request.bidResponse)
    }

    override fun createView(request: MediationBannerAdRequest,
                            listener: MediationAdListener): View {
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        bannerView.destroy()
    }

    override fun onAdClicked(ad: OguryBannerAdView) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(ad: OguryBannerAdView) {

    }

    override fun onAdError(ad: OguryBannerAdView, error: OguryAdError) {
        // SHOW_ERROR is reported as a display failure; every other error type counts as a failed
        // load.
        if (error.type == OguryAdError.Type.SHOW_ERROR) {
            listener?.onAdFailedToShow(this, error.toAdError())
        } else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    override fun onAdImpression(ad: OguryBannerAdView) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryBannerAdView) {
        request?.onSuccess(this)
        request = null
    }
}
