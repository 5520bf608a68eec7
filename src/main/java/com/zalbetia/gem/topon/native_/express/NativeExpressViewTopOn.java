/*
 * Renders a TopOn native ad into a container supplied by the caller and wires its close button
 * back to the provider. showNativeExpress takes the NativeAd out of the loaded ATNative object and
 * attaches logging listeners and a dislike listener. It then renders into one ATNativeAdView and
 * one close ImageView, which this instance creates on first use and reuses on later calls. The
 * close view must exist before rendering, so initCloseView runs before anything is added. When the
 * user taps close, the provider's closed callback fires and both the ad view and the container are
 * emptied.
 */
package com.zalbetia.gem.topon.native_.express;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.NativeAd;
import com.zalbetia.gem.core.custom.express.BaseNativeExpressView;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.utils.IdentifierGetter;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.SizeExt;
import com.zalbetia.gem.topon.TopOnProviderNativeExpress;
import com.zalbetia.gem.topon.native_.view.NativeDemoRender;

public class NativeExpressViewTopOn extends BaseNativeExpressView {


    /**
     * Close button built once by initCloseView and added back to the ad view on every show.
     */
    ImageView mCloseView;
    /**
     * Ad host view, created on the first show and kept; later shows clear it and render into it
     * again instead of making a new one.
     */
    ATNativeAdView anyThinkNativeAdView;

    @Override
    public void showNativeExpress(String adProviderType, final Object adObject, final ViewGroup container, final IBaseAdProvider adProvider) {
        // Any object other than an ATNative is ignored without a log, so a wrong object type shows
        // nothing and reports nothing.
        if (!(adObject instanceof ATNative)) {
            return;
        }
        NativeAd nativeAd = ((ATNative) adObject).getNativeAd();
        // A null NativeAd means there is nothing to render; the call only logs and returns, and
        // the container is left untouched.
        if (nativeAd == null) {
            LogExt.loge("没有原生广告");
            return;
        }
        initCloseView(container.getContext());
        nativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView anyThinkNativeAdView, ATAdInfo adInfo, boolean isSuccess) {
                LogExt.logd("onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                LogExt.logd("native ad onAdImpressed:\n" + entity.toString());
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                LogExt.logd("native ad onAdClicked:\n" + entity.toString());
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                LogExt.logd("native ad onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                LogExt.logd("native ad onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                LogExt.logd("native ad onAdVideoProgress:" + progress);
            }
        });
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                LogExt.logd("native ad onAdCloseButtonClick");
                // The provider must return a TopOnProviderNativeExpress here; any other native
                // express provider makes this cast throw when close is tapped.
                TopOnProviderNativeExpress nativeExpressAdProvider = (TopOnProviderNativeExpress) adProvider.getNativeExpressAdProvider();
                // Reports the close with the provider's own alias and listener, so the caller's
                // listener hears of it before the views are torn down.
                nativeExpressAdProvider.callbackNativeExpressClosed(adProviderType, nativeExpressAdProvider.alias, adObject, nativeExpressAdProvider.listener);
                // Detaching the ad view lets the next showNativeExpress call see a null parent and
                // add the reused view back to its container; its children are cleared too.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    view.removeAllViews();
                }
                // Emptying the container also drops any other views the caller had put in it.
                container.removeAllViews();
            }
        });
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                LogExt.logd("onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {

            }
        });

        // A new render object is made on each call and is handed the shared close view before
        // rendering.
        NativeDemoRender render = new NativeDemoRender(container.getContext());
        render.setCloseView(mCloseView);
        if (anyThinkNativeAdView == null) {
            anyThinkNativeAdView = new ATNativeAdView(container.getContext());

        }
        // Clearing first detaches the close view and any earlier ad content, so adding mCloseView
        // again below does not fail on a view that still has a parent.
        anyThinkNativeAdView.removeAllViews();
        // Added only when detached, as wide as the screen in pixels and 500 dp tall; a view still
        // attached to some other container is left where it is and not moved here.
        if(anyThinkNativeAdView.getParent()==null) {
            container.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(container.getResources().getDisplayMetrics().widthPixels, SizeExt.dpToPx(container.getContext(), 500)));
        }
        nativeAd.renderAdView(anyThinkNativeAdView, render);
        // The close view is added after rendering, so it is the last child and is drawn over the
        // ad content.
        anyThinkNativeAdView.addView(mCloseView);
        anyThinkNativeAdView.setVisibility(View.VISIBLE);
        // prepare comes last, after the view tree is complete, and registers the click view that
        // the render object supplies.
        nativeAd.prepare(anyThinkNativeAdView, render.getClickView(), null);

    }


    /**
     * Builds the close button once per instance: a 50 dp square with 5 dp padding, pinned 2 dp
     * from the top-right corner, with its drawable looked up by name through IdentifierGetter.
     * Later calls do nothing, so the context from the first call is the one kept.
     */
    private void initCloseView(Context context) {
        if (mCloseView == null) {
            mCloseView = new ImageView(context);
            mCloseView.setImageResource(IdentifierGetter.getDrawableIdentifier(context, "native_ad_close_btn"));
            int paddingSize = SizeExt.dpToPx(context, 5);
            mCloseView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            int viewSize = SizeExt.dpToPx(context, 50);
            int marginSize = SizeExt.dpToPx(context, 2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewSize, viewSize);
            layoutParams.topMargin = marginSize;
            layoutParams.rightMargin = marginSize;
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mCloseView.setLayoutParams(layoutParams);

        }
    }
}
