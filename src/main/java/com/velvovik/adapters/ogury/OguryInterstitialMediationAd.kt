/*
 * Wraps an Ogury interstitial as a mediation screen ad that starts loading on construction and
 * acts as its own SDK listener. If the SDK object already reports loaded, success is sent at once
 * and no load runs; otherwise the bid response is passed to load. Load results settle the stored
 * request once. Show errors, clicks, closes and impressions go to the listener held by the ad
 * base.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.common.OguryMediation

class OguryInterstitialMediationAd(
    request: MediationInterstitialAdRequest,
    mediation: OguryMediation
): MediationAdBase(), OguryInterstitialAdListener,
    MediationScreenAd, MediationAdLoader {

    private val ad = OguryInterstitialAd(request.context, request.unitId, mediation)
    /**
     * Cleared after a loaded or load-error callback so later callbacks do not report to the
     * request again.
     */
    private var request: MediationInterstitialAdRequest? = request

    init {
        ad.setListener(this)
        if (ad.isLoaded) {
            request.onSuccess(this)
        } else {
            ad.load(request.bidResponse)
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        if (ad.isLoaded) {
            ad.show()
            // onAdShowed goes to the listener passed in right after show() is called, not from an
            // SDK callback.
            listener.onAdShowed(this)
        } else {
            // Showing before the ad is loaded fails with NOT_READY and calls show() on nothing.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onAdLoaded(ad: OguryInterstitialAd) {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdError(ad: OguryInterstitialAd, error: OguryAdError) {
        // SHOW_ERROR goes to the display listener; other error types fail the pending load.
        if (error.type == OguryAdError.Type.SHOW_ERROR) {
            listener?.onAdFailedToShow(this, error.toAdError())
        } else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    override fun onAdClicked(ad: OguryInterstitialAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(ad: OguryInterstitialAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdImpression(ad: OguryInterstitialAd) {
        listener?.onAdImpression(this)
    }
}
