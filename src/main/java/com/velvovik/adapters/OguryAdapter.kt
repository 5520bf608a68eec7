/*
 * Connects the Ogury SDK to the mediation framework and serves as its start listener, so onStarted
 * and onFailed complete the pending init request. initAds validates the asset key, sets the log
 * level and child privacy, and then calls Ogury.start. Each banner, interstitial and rewarded
 * loader receives an OguryMediation descriptor that resolveMediation picks per request. Bid tokens
 * are fetched asynchronously through OguryBidTokenCallback. privacyLock guards only the
 * child-privacy update, which can run both from initAds and from later privacy changes.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ogury.OguryBidTokenCallback
import com.velvovik.adapters.ogury.OguryBannerMediationAd
import com.velvovik.adapters.ogury.OguryErrorMapper
import com.velvovik.adapters.ogury.OguryInterstitialMediationAd
import com.velvovik.adapters.ogury.OguryRewardedMediationAd
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.ogury.ad.OguryBidTokenProvider
import com.ogury.ad.common.OguryMediation
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.ogury.core.OguryError
import com.ogury.core.OguryLog
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener

class OguryAdapter : MediationAdapterBase(),
    OguryOnStartListener {

    private val privacyLock = Any()
    /**
     * Built once from the CAS SDK version and shared by every request that lacks its own mediation
     * parameters.
     */
    private val defaultMediation = OguryMediation("CAS", CAS.getSDKVersion())

    /**
     * Both cas_mediation and cas_mediation_sdk_ver must be present to override the default. A name
     * without a version, or neither parameter, falls back to defaultMediation.
     */
    private fun resolveMediation(request: MediationAdUnitRequest): OguryMediation {
        val name = request.getStrParameter("cas_mediation")
        if (name != null) {
            val version = request.getStrParameter("cas_mediation_sdk_ver")
            if (version != null) {
                return OguryMediation(name, version)
            }
        }
        return defaultMediation
    }

    override fun getSDKVersion(): String {
        return Ogury.getSdkVersion()
    }

    override fun getAdapterVersion(): String = "6.2.2.0"

    override fun getMinSDKVersion(): String = "6.2.2"

    override fun initAds(request: MediationInitAdRequest) {
        val assetKey = request.requireAppID() ?: return
        // The key must be exactly 16 characters; any other length fails with code 10.
        if (assetKey.length != 16) {
            request.onFailure(AdError(10, "App Id is invalid"))
            return
        }
        // The context comes from the adapter's own contextService, not from the request.
        val context = contextService.context

        // Without debug logs, only ERROR-level messages are enabled.
        val level = if (request.isDebugLogsEnabled)
            OguryLog.Level.DEBUG else OguryLog.Level.ERROR
        OguryLog.enable(level)

        // Apply privacy consent
        onUserPrivacyChanged(request.privacy)

        Ogury.start(context, assetKey, this)
    }

    override fun onStarted() {
        getInitRequest().onSuccess()
    }

    override fun onFailed(error: OguryError) {
        getInitRequest().onFailure(OguryErrorMapper.toAdError(error))
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Serialize child privacy updates across threads
        synchronized(privacyLock) {
            // Maps the COPPA and GDPR flags to one code. For example, COPPA true with GDPR
            // applying gives 8, COPPA false without GDPR gives 1, and unknown COPPA gives 0
            // whatever GDPR says.
            val childPrivacy = when (privacy.isAppliesCOPPA) {
                null -> 0
                true  -> if (privacy.isAppliesGDPR)
                            8
                         else 2
                false -> if (privacy.isAppliesGDPR)
                            4
                         else 1
            }
            Ogury.applyChildPrivacy(childPrivacy)
        }
    }

    override fun getActivityClass(): Class<*> {
        return InterstitialActivity::class.java
    }

    override fun supportBidding(): Int {
        return 10279
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The token is delivered later through OguryBidTokenCallback, so this method returns
        // before the request is completed.
        OguryBidTokenProvider.getBidToken(
            request.context,
            OguryBidTokenCallback(request)
        )
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader {
        // Heights under 50 use the base loadAd, and taller banners get an Ogury banner loader
        // built with the resolved mediation descriptor.
        return if (request.adSize.height < 50) {
            super.loadAd(request)
        } else OguryBannerMediationAd(request, resolveMediation(request))
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        return OguryInterstitialMediationAd(request, resolveMediation(request))
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        return OguryRewardedMediationAd(request, resolveMediation(request))
    }
}
