/*
 * Abstract base for a custom splash skip view: subclasses build the view and its layout params,
 * and may override handleTime, which does nothing by default.
 */
package com.zalbetia.gem.core.splashSkip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 创建 SplashSkipView 必须要继承的类
 */
public abstract class BaseSplashSkipView {
    public abstract View onCreateSkipView(Context context);
    public abstract ViewGroup.LayoutParams getLayoutParams();
    public void handleTime(long second){}
}
