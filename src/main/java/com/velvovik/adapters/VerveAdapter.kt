/*
 * Connects the HyBid (Verve) SDK to the mediation framework and acts as its initialisation
 * listener. Before HyBid.initialize runs, initAds applies test and log settings, then privacy,
 * then user targeting from CAS.targetingOptions and the request. The init result comes back
 * through onInitialisationFinished to the pending init request. onUserPrivacyChanged writes GDPR,
 * US privacy and COPPA values into HyBid and its user data manager, and it also refreshes location
 * updates. Banners, interstitials and rewarded ads each get a Verve loader, and bidding signals
 * are read synchronously from HyBid.
 */
package com.velvovik.adapters

import com.velvovik.adapters.verve.VerveBannerAd
import com.velvovik.adapters.verve.VerveInterstitialAd
import com.velvovik.adapters.verve.VerveRewardedAd
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.interstitial.activity.HyBidInterstitialActivity
import net.pubnative.lite.sdk.utils.Logger

class VerveAdapter : MediationAdapterBase(),
    HyBid.InitialisationListener {

    override fun getSDKVersion(): String {
        return "3.7.1"
    }

    override fun getAdapterVersion(): String = "3.7.1.0"

    override fun getMinSDKVersion(): String = "3.7.1"

    override fun initAds(request: MediationInitAdRequest) {
        val appToken = request.requireAppID() ?: return

        // Apply debug mode
        if (request.isTestRequest) {
            // Test mode is only ever switched on here, so a later non-test request does not turn
            // it off; the log level below behaves the same way.
            HyBid.setTestMode(true)
        }
        if (request.isDebugLogsEnabled) {
            HyBid.setLogLevel(Logger.Level.debug)
        }


        // Apply privacy consent
        onUserPrivacyChanged(request.privacy)

        // Apply targeting options
        val options: TargetingOptions = CAS.targetingOptions
        // An age of 0 or below is treated as unset, so no age is sent.
        if (options.age > 0) {
            HyBid.setAge(options.age.toString())
        }
        if (options.gender != 0) {
            // Any non-zero gender other than 1 is sent as "f"; for example, 2 becomes "f".
            HyBid.setGender(if (options.gender == 1) "m" else "f")
        }
        val appVersion = request.targeting.getAppVersion()
        if (appVersion != null) {
            HyBid.setAppVersion(appVersion)
        }

        // Init uses the application rather than an activity, and the outcome arrives in
        // onInitialisationFinished.
        HyBid.initialize(appToken, contextService.application, this)
    }

    override fun isInitialized(): Boolean {
        return HyBid.isInitialized()
    }

    override fun onInitialisationFinished(success: Boolean) {
        if (success) {
            getInitRequest().onSuccess()
        } else {
            // A failed init reports only code 7, with no detail from HyBid.
            getInitRequest().onFailure(AdError(7))
        }
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // When HyBid returns no user data manager, only the COPPA and location settings below are
        // applied.
        val hyBidUserDataManager = HyBid.getUserDataManager()
        // Apply GDPR consent
        val consent = privacy.hasConsent(29)
        if (consent != null) {
            if (hyBidUserDataManager != null) {
                val GDPRConsent = hyBidUserDataManager.getIABGDPRConsentString()
                // A refusal always overwrites the string with "0". Consent writes "1" only when
                // the stored string is null, empty or "0", so any other stored consent string is
                // kept.
                if (!consent) {
                    hyBidUserDataManager.setIABGDPRConsentString("0")
                } else if (GDPRConsent.isNullOrEmpty() || GDPRConsent == "0") {
                    hyBidUserDataManager.setIABGDPRConsentString("1")
                }
            }
        }
        if (hyBidUserDataManager != null) {
            val usPrivacyString = hyBidUserDataManager.getIABUSPrivacyString()
            // A US privacy string already stored in HyBid is never replaced; only an empty slot is
            // filled.
            if (usPrivacyString.isNullOrEmpty()) {
                // Apply CCPA US Privacy string
                if (privacy.isOptOutSaleUS == true) {
                    // An explicit opt-out takes priority over the request's own US privacy string,
                    // and an empty request string writes nothing.
                    hyBidUserDataManager.setIABUSPrivacyString("1NYN")
                } else {
                    val privacyString = privacy.getUSPrivacyString()
                    if (privacyString.isNotEmpty()) {
                        hyBidUserDataManager.setIABUSPrivacyString(privacyString)
                    }
                }
            }
        }
        // Apply COPPA
        privacy.isAppliesCOPPA?.let { COPPA ->
            HyBid.setCoppaEnabled(COPPA)
        }
        // Location updates are reset from the targeting options on every privacy change, whatever
        // the consent values are.
        HyBid.setLocationUpdatesEnabled(
            CAS.targetingOptions.locationCollectionEnabled
        )
    }

    override fun getActivityClass(): Class<*> {
        return HyBidInterstitialActivity::class.java
    }

    override fun supportBidding(): Int {
        return 8199
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The signal is read synchronously, so the request completes before this method returns.
        val token = HyBid.getCustomRequestSignalData()!!
        request.onSuccess(token)
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader {
        // Size id 3 goes to the base class's loadAd, and every other size builds a VerveBannerAd.
        return if (request.adSizeId == 3) {
            super.loadAd(request)
        } else {
            VerveBannerAd(request)
        }
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        return VerveInterstitialAd(request)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        return VerveRewardedAd(request)
    }
}
