/*
 * Adapts a Dravivan interstitial to the mediation screen-ad contract. Construction registers a
 * private listener for the unit id and starts a load at once. The first load result goes to the
 * originating request, which the listener then drops. Later display, click and close events go to
 * whatever listener the base class holds at that moment. Showing registers the same listener again
 * before display, and destroy releases the SDK unit before the base teardown runs.
 */
package com.velvovik.adapters.dravivan

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.MediationSingleAdBase
import com.cleversolutions.ads.AdError
import com.dravivan.sdk.ad.interstitial.InterstitialAd
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener
import com.dravivan.sdk.ad.utils.error.Error

internal class DravivanInterstitialAdLoader(request: MediationScreenAdRequest)
    : MediationSingleAdBase(), MediationScreenAd, MediationAdLoader {

    private val adListener = DravivanInterstitialListener(request, this)

    init {
        // The SDK keys listeners by unit id, so this must happen before either load call for the
        // load callbacks to reach adListener.
        InterstitialAd.setAdListener(request.unitId, adListener)
        // A bid response, when present, selects the overload that loads that exact bid; otherwise
        // the unit loads by id alone.
        if (request.bidResponse != null) {
            InterstitialAd.loadAd(request.unitId, request.bidResponse)
        } else {
            InterstitialAd.loadAd(request.unitId)
        }
    }

    override fun destroy() {
        // SDK state for the unit is released first, while unitId is still available from the base
        // class.
        InterstitialAd.destroy(unitId)
        super.destroy()
    }

    override fun showScreen(listener: MediationAdListener) {
        if (InterstitialAd.isReady(unitId)) {
            // The listener is registered again right before showing, in case another registration
            // for the same unit id replaced it since loading.
            InterstitialAd.setAdListener(unitId, adListener)
            InterstitialAd.showAd(unitId)
        } else {
            // The failure goes to the listener passed in, not to the base class listener that the
            // SDK callbacks use.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    private class DravivanInterstitialListener(
        private var request: MediationScreenAdRequest?,
        private val loader: DravivanInterstitialAdLoader
    ) : InterstitialAdListener() {

        override fun onAdLoadSuccess(placementId: String) {
            request?.onSuccess(loader)
            // Clearing the request means only the first load callback reaches it; later load
            // callbacks are ignored.
            request = null
        }

        override fun onAdLoadFailed(placementId: String, error: Error) {
            request?.onFailure(error.toAdError())
            request = null
        }

        override fun onAdDisplayed(placementId: String) {
            // The SDK's display callback is reported as the impression.
            loader.listener?.onAdImpression(loader)
        }

        override fun onAdDisplayFailed(placementId: String, error: Error) {
            loader.listener?.onAdFailedToShow(loader, error.toAdError())
        }

        override fun onAdClicked(placementId: String) {
            loader.listener?.onAdClicked(loader)
        }

        override fun onAdClosed(placementId: String) {
            loader.listener?.onAdDismissed(loader)
        }
    }
}
