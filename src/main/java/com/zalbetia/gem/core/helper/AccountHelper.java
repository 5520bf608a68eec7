/*
 * Process-wide singleton that forwards account calls (init, login, exit, destroy) to a provider
 * chosen by the "channel" entry of the placement config. init must run first: it loads the
 * provider into baseAccountProvider, and the other three methods read that field. When the field
 * is still null, or exposes no account provider, those methods only log a message. All calls run
 * directly on the caller's thread.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;
import android.content.Context;

import com.zalbetia.gem.core.config.AccountProviderLoader;
import com.zalbetia.gem.core.listener.AccountInitListener;
import com.zalbetia.gem.core.listener.ExitListener;
import com.zalbetia.gem.core.listener.LoginListener;
import com.zalbetia.gem.core.provider.IBaseAccountProvider;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.PlacementIdUtil;
import com.zalbetia.gem.core.utils.StringUtil;

public class AccountHelper extends BaseHelper {

    private static final AccountHelper ACCOUNT_HELPER = new AccountHelper();
    /**
     * Set by init and shared by all later calls; it stays null until init finds a non-empty
     * channel.
     */
    private IBaseAccountProvider baseAccountProvider;
    private AccountHelper() {
    }
    public static AccountHelper getInstance() {
        return ACCOUNT_HELPER;
    }

    /**
     * 初始化账户sdk
     *
     * @param context       activity,application
     * @param initListener  初始化监听
     */
    public void init(Context context, AccountInitListener initListener) {
        // The channel name picks which account provider to load. When StringUtil reports it empty,
        // or no account provider loads for it, init goes to initFail.
        String channel = PlacementIdUtil.getOtherPlacements(context).get("channel");
        if (StringUtil.isNotEmpty(channel)) {
            baseAccountProvider = AccountProviderLoader.loadAccountProvider(channel);
            if (baseAccountProvider != null && baseAccountProvider.getAccountProvider() != null) {
                baseAccountProvider.getAccountProvider().initAcoount(context, initListener);
            } else {
                initListener.initFail();
            }
        } else {
            initListener.initFail();
        }
    }

    /**
     * 登录
     *
     * @param activity      activity
     * @param loginListener 登录监听
     */
    public void login(Activity activity, LoginListener loginListener) {
        // Same null guard as exit and destroy: without a prior successful init, the request is
        // dropped with only a log line, and loginListener is never called.
        if (baseAccountProvider != null && baseAccountProvider.getAccountProvider() != null) {
            baseAccountProvider.getAccountProvider().login(activity, loginListener);
        } else {
            LogExt.logd("调用登录接口失败,请先初始化账户sdk");
        }
    }

    /**
     * 退出
     *
     * @param activity     activity
     * @param exitListener 退出监听
     */
    public void exit(Activity activity, ExitListener exitListener) {
        if (baseAccountProvider != null && baseAccountProvider.getAccountProvider() != null) {
            baseAccountProvider.getAccountProvider().exit(activity, exitListener);
        } else {
            LogExt.logd("调用退出接口失败,请先初始化账户sdk");
        }
    }

    /**
     * 销毁
     *
     * @param activity activity
     */
    public void destroy(Activity activity) {
        if (baseAccountProvider != null && baseAccountProvider.getAccountProvider() != null) {
            baseAccountProvider.getAccountProvider().destroy(activity);
        } else {
            LogExt.logd("调用销毁接口失败,请先初始化账户sdk");
        }
    }
}
