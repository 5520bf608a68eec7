/*
 * Adapts the Dravivan splash ad, whose SDK calls are static and keyed by unit id, to a mediation
 * screen ad. Construction registers the listener for the unit and starts a load, with or without a
 * bid. The listener reports the first load outcome to the request and routes click, close and
 * display events to the ad's current listener. showScreen registers the listener again before
 * showing, and destroy releases the unit in the SDK before the base.
 */
package com.velvovik.adapters.dravivan

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.MediationSingleAdBase
import com.cleversolutions.ads.AdError
import com.dravivan.sdk.ad.splash.SplashAd
import com.dravivan.sdk.ad.splash.SplashAdListener
import com.dravivan.sdk.ad.utils.error.Error

class DravivanSplashAd(request: MediationScreenAdRequest)
    : MediationSingleAdBase(), MediationScreenAd, MediationAdLoader {

    private class DravivanSplashAdListener(
        request: MediationScreenAdRequest,
        private val ad: DravivanSplashAd
    ) : SplashAdListener() {

        /**
         * Cleared after the first load result so success or failure is reported to the request
         * only once.
         */
        private var request: MediationScreenAdRequest? = request

        override fun onAdClicked(placementId: String) {
            ad.listener?.onAdClicked(ad)
        }

        override fun onAdClosed(placementId: String) {
            ad.listener?.onAdDismissed(ad)
        }

        override fun onAdDisplayFailed(placementId: String, error: Error) {
            ad.listener?.onAdFailedToShow(ad, error.toAdError())
        }

        override fun onAdDisplayed(placementId: String) {
            ad.listener?.onAdImpression(ad)
        }

        override fun onAdLoadFailed(placementId: String, error: Error) {
            request?.onFailure(error.toAdError())
            request = null
        }

        override fun onAdLoadSuccess(placementId: String) {
            request?.onSuccess(ad)
            request = null
        }
    }

    private val adListener = DravivanSplashAdListener(request, this)

    init {
        with(request) {
            SplashAd.setAdListener(unitId, adListener)
            val bid = bidResponse
            // A null bid response falls back to the load call that takes only the unit id.
            if (bid != null) SplashAd.loadAd(unitId, bid)
            else SplashAd.loadAd(unitId)
        }
    }

    override fun destroy() {
        SplashAd.destroy(unitId)
        super.destroy()
    }

    override fun showScreen(listener: MediationAdListener) {
        if (SplashAd.isReady(unitId)) {
            // The listener is stored per unit id, so setting it again here makes this instance's
            // listener the one that receives the show events.
            SplashAd.setAdListener(unitId, adListener)
            SplashAd.showAd(unitId)
        } else {
            // When the unit is not ready nothing is shown, and the failure goes to the listener
            // passed in rather than the one held by the base.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }
}
