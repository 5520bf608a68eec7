/*
 * Connects the Dravivan ad SDK to the mediation framework by extending MediationAdapterBase and
 * acting as the SDK's own init callback. initAds checks the app key and the COPPA flag, pushes
 * privacy settings, and then starts the SDK. The SDK answers through onSuccess or onError, which
 * complete the request held by getInitRequest(). The localExtras map goes with init and with every
 * ad load, either registered per unit id on the SDK's static ad classes or passed to the loader
 * constructor. Bidding signals come synchronously from the SDK for numeric unit ids.
 */
package com.velvovik.adapters

import com.velvovik.adapters.dravivan.DravivanBannerAd
import com.velvovik.adapters.dravivan.toAdError
import com.velvovik.adapters.dravivan.DravivanInterstitialAdLoader
import com.velvovik.adapters.dravivan.DravivanNativeAdLoader
import com.velvovik.adapters.dravivan.DravivanRewardedAdLoader
import com.velvovik.adapters.dravivan.DravivanSplashAd
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.dravivan.sdk.InitConfiguration
import com.dravivan.sdk.ad.interstitial.InterstitialAd
import com.dravivan.sdk.ad.splash.SplashAd
import com.dravivan.sdk.ad.video.RewardedVideoAd
import com.dravivan.sdk.core.InitCallback
import com.dravivan.sdk.core.DravivanAds
import com.dravivan.sdk.core.imp.interstitial.InterstitialAdActivity
import com.dravivan.sdk.utils.error.InternalError

class DravivanAdapter : MediationAdapterBase(),
    InitCallback {

    /**
     * The same map is given to InitConfiguration and to every load path below, so changing it
     * alters both the init call and the extras on each ad request.
     */
    private val localExtras: Map<String, String> = mapOf("mediation" to "cas.ai")

    override fun getSDKVersion(): String {
        return DravivanAds.getSDKVersion()
    }

    override fun getAdapterVersion(): String = "1.8.6.3"

    override fun getMinSDKVersion(): String = "1.8.6.3"

    override fun initAds(request: MediationInitAdRequest) {
        // A null app id ends the call here, and this method sends no further callback.
        val appKey = request.requireAppID() ?: return
        // Only a key of exactly 64 characters passes; any other length fails with code 10 before
        // the SDK is touched.
        if (appKey.length != 64) {
            request.onFailure(AdError(10, "Invalid AppId"))
            return
        }
        // Only an explicit true blocks init; false or null lets it continue.
        if (request.privacy.isAppliesCOPPA == true) {
            request.onFailure(AdError(2, "Blocked under COPPA restrictions"))
            return
        }

        // Privacy is pushed to the SDK before DravivanAds.init, so the consent and opt-out flags
        // are already set when init runs.
        onUserPrivacyChanged(request.privacy)

        val config = InitConfiguration.Builder()
            .appKey(appKey)
            .logEnable(request.isDebugLogsEnabled)
            .localExtra(localExtras)
            .build()

        // activityOrNull may pass null when no activity is available, and the result arrives
        // through onSuccess or onError on this object.
        DravivanAds.init(request.contextService.activityOrNull, config, this)
    }

    override fun isInitialized(): Boolean {
        return DravivanAds.isInit()
    }

    override fun onSuccess() {
        getInitRequest().onSuccess()
    }

    override fun onError(internalError: InternalError) {
        getInitRequest().onFailure(internalError.toAdError())
    }

    override fun getActivityClass(): Class<*> {
        return InterstitialAdActivity::class.java
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader {
        SplashAd.setLocalExtra(request.unitId, localExtras)
        return DravivanSplashAd(request)
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader {
        // Banners with a height under 50, for example 32, go to the base class's loadAd, while a
        // height of 50 or more builds a DravivanBannerAd.
        return if (request.adSize.height < 50) {
            super.loadAd(request)
        } else {
            DravivanBannerAd(request, localExtras)
        }
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        InterstitialAd.setLocalExtra(request.unitId, localExtras)
        return DravivanInterstitialAdLoader(request)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader {
        return DravivanNativeAdLoader(request, localExtras)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        RewardedVideoAd.setLocalExtra(request.unitId, localExtras)
        return DravivanRewardedAdLoader(request)
    }

    override fun supportBidding(): Int {
        return 1135
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The unit id must parse as a Long: "123" passes and "abc" fails with code 10. The parsed
        // value is only checked, and the original string is what gets passed on.
        val id = request.unitId.toLongOrNull()
        if (id == null) {
            request.onFailure(AdError(10, "Invalid AdUnit id"))
            return
        }
        val token = DravivanAds.getBiddingToken(request.unitId, request.timestamp)
        // A null token is reported as a success with an empty string, not as a failure.
        request.onSuccess(token ?: "")
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // hasConsent yields a nullable Boolean, and null leaves the SDK's GDPR setting untouched;
        // the opt-out flag below follows the same rule.
        val gdprAllowed = privacy.hasConsent(27)
        if (gdprAllowed != null) {
            DravivanAds.setGDPRConsent(gdprAllowed)
        }
        val ccpaOptOut = privacy.isOptOutSaleUS
        if (ccpaOptOut != null) {
            DravivanAds.setDoNotTrackStatus(ccpaOptOut)
        }
    }
}
