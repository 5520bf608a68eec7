/*
 * Adapts a HyBid rewarded ad to the mediation screen-ad contract. Construction either prepares a
 * supplied bid or loads by unit id. The first load callback reports to the request once and then
 * clears it. After that, opening, clicks, reward and close are forwarded to the listener from
 * getListener(). The opening event is reported as the impression, and destroy nulls the ad so
 * showScreen then fails with NOT_READY.
 */
package com.velvovik.adapters.verve

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class VerveRewardedAd(
    request: MediationRewardedAdRequest
) : MediationAdBase(), MediationScreenAd, HyBidRewardedAd.Listener, MediationAdLoader {

    /**
     * Kept nullable so the request hears one load outcome only, because both load callbacks set it
     * to null.
     */
    private var request: MediationRewardedAdRequest? = request
    private var rewardedAd: HyBidRewardedAd? = null

    init {
        val bid = request.bidResponse
        if (bid != null) {
            // With a bid response, the unit id is left empty and the ad is built from the bid
            // through prepareAd instead of a network load.
            rewardedAd = HyBidRewardedAd(request.context, "", this)
                .also { it.prepareAd(bid) }
        } else {
            rewardedAd = HyBidRewardedAd(
                request.context,
                HyBid.getAppToken(),
                request.unitId,
                this
            ).also { it.load() }
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = rewardedAd
        // A missing or unready ad is reported to the passed listener as NOT_READY, and show is
        // never called.
        if (ad == null || !ad.isReady) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        ad.show()
    }

    override fun onReward() {
        getListener()?.onUserEarnedReward(this)
    }

    override fun onRewardedClick() {
        getListener()?.onAdClicked(this)
    }

    override fun onRewardedClosed() {
        getListener()?.onAdDismissed(this)
    }

    override fun onRewardedLoadFailed(error: Throwable?) {
        request?.onFailure(VerveErrors.toAdError(error))
        request = null

        // The same failure is also pushed to an attached listener as a show failure.
        getListener()?.onAdFailedToShow(this, VerveErrors.toAdError(error))
    }

    override fun onRewardedLoaded() {
        setCreativeId(rewardedAd?.creativeId)

        request?.onSuccess(this)
        request = null
    }

    /**
     * The opening callback is where the impression is counted for rewarded ads.
     */
    override fun onRewardedOpened() {
        getListener()?.onAdImpression(this)
    }

    override fun destroy() {
        super.destroy()
        rewardedAd?.destroy()
        rewardedAd = null
    }
}
