/*
 * Adapts a HyBid interstitial to the mediation screen-ad contract. Construction starts either
 * prepareAd on a supplied bid or a load by unit id. The load callbacks report once to the request
 * and then clear it, while show-time events go to the listener from getListener(). showScreen only
 * shows a ready ad, and destroy releases the HyBid ad and nulls it, so later showScreen calls
 * report NOT_READY.
 */
package com.velvovik.adapters.verve

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

class VerveInterstitialAd(
    request: MediationInterstitialAdRequest
) : MediationAdBase(), MediationScreenAd, HyBidInterstitialAd.Listener, MediationAdLoader {

    /**
     * Kept nullable so onSuccess or onFailure fires at most once, because it is cleared after
     * either load callback.
     */
    private var request: MediationInterstitialAdRequest? = request
    private var interstitialAd: HyBidInterstitialAd? = null

    init {
        val bid = request.bidResponse
        if (bid != null) {
            // With a bid response, the ad is built with an empty unit id and prepared from the bid
            // instead of being fetched.
            interstitialAd = HyBidInterstitialAd(request.context, "", this)
                .also { it.prepareAd(bid) }
        } else {
            interstitialAd = HyBidInterstitialAd(
                request.context,
                HyBid.getAppToken(),
                request.unitId,
                this
            ).also { it.load() }
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = interstitialAd
        // This covers both a destroyed ad and one not yet loaded, and it reports NOT_READY to the
        // caller's listener instead of showing.
        if (ad == null || !ad.isReady) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        ad.show()
    }

    override fun onInterstitialClick() {
        getListener()?.onAdClicked(this)
    }

    override fun onInterstitialDismissed() {
        getListener()?.onAdDismissed(this)
    }

    override fun onInterstitialImpression() {
        getListener()?.onAdImpression(this)
    }

    override fun onInterstitialLoadFailed(error: Throwable?) {
        request?.onFailure(VerveErrors.toAdError(error))
        request = null

        // A load failure is also reported as a show failure to any listener that is already
        // attached.
        getListener()?.onAdFailedToShow(this, VerveErrors.toAdError(error))
    }

    override fun onInterstitialLoaded() {
        setCreativeId(interstitialAd?.creativeId)

        request?.onSuccess(this)
        request = null
    }

    override fun destroy() {
        super.destroy()
        interstitialAd?.destroy()
        interstitialAd = null
    }
}
