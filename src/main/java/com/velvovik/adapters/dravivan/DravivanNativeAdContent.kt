/*
 * Wraps a loaded Dravivan native ad as mediation content. Construction copies text, icon and media
 * flags from the SDK object, turning empty strings into null. A single MediaView is created lazily
 * on request. When the ad is rendered, that view is filled with media and registered with the
 * clickable asset views. The SDK is told about each display from onViewImpression after the base
 * class handles it.
 */
package com.velvovik.adapters.dravivan

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.dravivan.sdk.ad.nativead.NativeAd
import com.dravivan.sdk.ad.nativead.view.MediaView
import com.dravivan.sdk.core.imp.nativead.MediaContentImpl

internal class DravivanNativeAdContent(private val nativeAd: NativeAd) : MediationNativeAdContent() {

    private var mediaView: MediaView? = null

    init {
        headline = nativeAd.headline.ifEmpty { null }
        body = nativeAd.body.ifEmpty { null }
        callToAction = nativeAd.callToAction.ifEmpty { null }
        // The icon drawable is copied only when the URL is non-empty. For example, a URL of ""
        // leaves both iconUri null and icon unset.
        iconUri = nativeAd.icon.url?.ifEmpty { null }?.let {
            icon = nativeAd.icon.drawable
            Uri.parse(it)
        }

        setAdLabel(null)

        val mediaContent = nativeAd.mediaContent
        // Media presence depends only on a non-empty content URL, not on the media object
        // existing.
        setHasMediaContent(!mediaContent.contentUrl.isNullOrEmpty())
        if (hasMediaContent && mediaContent is MediaContentImpl) {
            // The video flag is touched only when the media object is the SDK's implementation
            // class, since only that class exposes type.
            setHasVideoContent(mediaContent.type == 1)
        }
    }

    override fun createMediaContentView(context: Context): View {
        // Later calls return the same view, so the view that receives media in onRenderedInView is
        // the one the host placed.
        var result = mediaView
        if (result == null) {
            result = MediaView(context)
            mediaView = result
        }
        return result
    }

    override fun destroy() {
        super.destroy()
        // Base cleanup runs before the SDK ad is destroyed.
        nativeAd.destroy()
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        // If createMediaContentView was never called, mediaView is null. No media is set, and null
        // is passed to registration.
        mediaView?.setMediaContent(nativeAd.mediaContent)
        nativeAd.registerViewForInteraction(view, mediaView, assets.clickableViews)
        // The view is handed to the base class's impression handling. This path leads to
        // onViewImpression and then recordDisplay.
        overrideImpressionHandling(view)
    }

    override fun onViewImpression(view: View) {
        super.onViewImpression(view)
        nativeAd.recordDisplay(view)
    }
}
