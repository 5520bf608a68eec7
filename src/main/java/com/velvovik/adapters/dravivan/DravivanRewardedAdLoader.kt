/*
 * Adapts a Dravivan rewarded video to the mediation screen-ad contract. Construction registers a
 * private listener for the unit id and starts a load. The first load result goes to the
 * originating request, which the listener then drops. Shown, failed-show, reward, click and close
 * callbacks go to whatever listener the base class holds when they fire. Showing registers the
 * listener again before display, and destroy frees the SDK unit before the base teardown.
 */
package com.velvovik.adapters.dravivan

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.MediationSingleAdBase
import com.cleversolutions.ads.AdError
import com.dravivan.sdk.ad.utils.error.Error
import com.dravivan.sdk.ad.video.RewardedVideoAd
import com.dravivan.sdk.ad.video.RewardedVideoListener

internal class DravivanRewardedAdLoader(request: MediationScreenAdRequest)
    : MediationSingleAdBase(), MediationScreenAd, MediationAdLoader {

    private val adListener = DravivanRewardedListener(request, this)

    init {
        // The listener is keyed by unit id and must be in place before loading so the load
        // callbacks reach it.
        RewardedVideoAd.setAdListener(request.unitId, adListener)
        // A non-null bid response loads that specific bid; without one, the unit loads by id.
        if (request.bidResponse != null) {
            RewardedVideoAd.loadAd(request.unitId, request.bidResponse)
        } else {
            RewardedVideoAd.loadAd(request.unitId)
        }
    }

    override fun destroy() {
        // The SDK unit is released before the base class clears its own state, including the
        // unitId read here.
        RewardedVideoAd.destroy(unitId)
        super.destroy()
    }

    override fun showScreen(listener: MediationAdListener) {
        if (RewardedVideoAd.isReady(unitId)) {
            // The listener is registered again just before showing, in case another registration
            // for the same unit id replaced it after loading.
            RewardedVideoAd.setAdListener(unitId, adListener)
            RewardedVideoAd.showAd(unitId)
        } else {
            // When the ad is not ready, the caller's listener hears the failure directly. The SDK
            // is not asked to show anything.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    private class DravivanRewardedListener(
        private var request: MediationScreenAdRequest?,
        private val loader: DravivanRewardedAdLoader
    ) : RewardedVideoListener() {

        override fun onRewardedVideoAdLoadSuccess(placementId: String) {
            request?.onSuccess(loader)
            // Clearing the request ensures the request is completed at most once, even if the SDK
            // reports load results again.
            request = null
        }

        override fun onRewardedVideoAdLoadFailed(placementId: String, error: Error) {
            request?.onFailure(error.toAdError())
            request = null
        }

        override fun onRewardedVideoAdShowed(placementId: String) {
            // The SDK's "showed" callback is what counts as the impression.
            loader.listener?.onAdImpression(loader)
        }

        override fun onRewardedVideoAdShowFailed(placementId: String, error: Error) {
            loader.listener?.onAdFailedToShow(loader, error.toAdError())
        }

        override fun onRewardedVideoAdRewarded(placementId: String) {
            // The reward is reported independently of close. A user who closes early may never
            // trigger this callback.
            loader.listener?.onUserEarnedReward(loader)
        }

        override fun onRewardedVideoAdClicked(placementId: String) {
            loader.listener?.onAdClicked(loader)
        }

        override fun onRewardedVideoAdClosed(placementId: String) {
            loader.listener?.onAdDismissed(loader)
        }
    }
}
