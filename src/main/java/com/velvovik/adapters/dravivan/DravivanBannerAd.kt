/*
 * Wraps a Dravivan banner view as a mediation banner, and building the object starts the load.
 * Construction sets the view's layout and local extras, attaches a private listener and loads with
 * the request's bid response. The listener reports the first load outcome to the request once. It
 * sends later close, click, impression and show-failure events to whatever listener the ad base
 * holds at that moment. createView hands back the same preloaded view, and destroy tears down the
 * base before the view.
 */
package com.velvovik.adapters.dravivan

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.dravivan.sdk.ad.banner.BannerAd
import com.dravivan.sdk.ad.banner.BannerAdListener
import com.dravivan.sdk.ad.banner.BannerAdOptions
import com.dravivan.sdk.ad.utils.error.Error

class DravivanBannerAd(request: MediationBannerAdRequest, localExtras: Map<String, Any>)
    : MediationAdBase(), MediationAdLoader, MediationBannerAd {

    private class DravivanBannerAdListener(
        request: MediationBannerAdRequest,
        private val ad: DravivanBannerAd
    ) : BannerAdListener() {

        /**
         * Nullable so the load result reaches the request at most once: whichever of ready or
         * failed arrives first clears it, and later load callbacks do nothing.
         */
        private var request: MediationBannerAdRequest? = request

        override fun onBannerAdReady(placementId: String, view: View) {
            request?.onSuccess(ad)
            request = null
        }

        override fun onBannerAdFailed(placementId: String, error: Error) {
            request?.onFailure(error.toAdError())
            request = null
        }

        override fun onBannerAdClosed(placementId: String) {
            // Read at call time, so events before a listener is set on the base are dropped.
            ad.listener?.onAdDismissed(ad)
        }

        override fun onBannerAdClicked(placementId: String) {
            ad.listener?.let {
                it.onAdClicked(ad)
                it.onAdShowed(ad)
            }
        }

        override fun onBannerAdShow(placementId: String) {
            ad.listener?.onAdImpression(ad)
        }

        override fun onBannerAdShowFailed(placementId: String, error: Error) {
            ad.listener?.onAdFailedToShow(ad, error.toAdError())
        }
    }

    /**
     * Declared before bannerAd and the init block because property initializers and init run in
     * declaration order, and init attaches this listener.
     */
    private val bannerListener = DravivanBannerAdListener(request, this)
    private val bannerAd = BannerAd(
        request.context,
        BannerAdOptions.Builder(request.unitId)
            .setAutoRefresh(false)
            .build()
    )

    init {
        // Configuration and listener are applied before loadAd so the view has its layout and the
        // load callbacks have a receiver when loading starts.
        bannerAd.run {
            layoutParams = request.createAdLayout()
            setLocalExtra(localExtras)
            setAdListener(this@DravivanBannerAd.bannerListener)
            loadAd(request.bidResponse)
        }
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener): View {
        // The arguments are not used; every call returns the one view created in the constructor.
        return bannerAd
    }

    override fun destroy() {
        super.destroy()
        bannerAd.destroy()
    }
}
