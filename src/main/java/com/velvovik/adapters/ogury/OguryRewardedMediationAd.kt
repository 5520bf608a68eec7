/*
 * Wraps an Ogury rewarded ad as a mediation screen ad that starts loading on construction and
 * listens to its own SDK events. An ad that already reports loaded succeeds at once without a new
 * load; otherwise the bid response is loaded. Load results settle the stored request once. Show
 * errors, clicks, closes, impressions and rewards go to the listener held by the ad base.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener
import com.ogury.ad.common.OguryMediation

class OguryRewardedMediationAd(
    request: MediationRewardedAdRequest,
    mediation: OguryMediation
): MediationAdBase(), OguryRewardedAdListener,
    MediationScreenAd, MediationAdLoader {

    private val ad = OguryRewardedAd(request.context, request.unitId, mediation)
    /**
     * Set to null after the first loaded or load-error callback so the request hears only one
     * outcome.
     */
    private var request: MediationRewardedAdRequest? = request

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
            // Reported to the listener passed in straight after show(), without waiting for an SDK
            // callback.
            listener.onAdShowed(this)
        } else {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onAdLoaded(ad: OguryRewardedAd) {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdError(ad: OguryRewardedAd, error: OguryAdError) {
        // Only SHOW_ERROR is treated as a display failure; any other type fails the load.
        if (error.type == OguryAdError.Type.SHOW_ERROR) {
            listener?.onAdFailedToShow(this, error.toAdError())
        } else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    override fun onAdClicked(ad: OguryRewardedAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(ad: OguryRewardedAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdImpression(ad: OguryRewardedAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward) {
        // Only the fact that a reward was earned is forwarded; the OguryReward details are not
        // passed on.
        listener?.onUserEarnedReward(this)
    }
}
