/*
 * Creates the ad provider of a provider type from the class name that the app's config gives for
 * it, once, and hands the same instance out afterwards.
 */
package com.zalbetia.gem.core.config;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public final class AdProviderLoader {

    private static final Map<String, IBaseAdProvider> PROVIDERS = new HashMap<>();

    private AdProviderLoader() {
    }

    /**
     * @return the provider, or null when no class is configured for the type or it cannot be made
     */
    public static synchronized IBaseAdProvider loadAdProvider(String adProviderType) {
        IBaseAdProvider provider = PROVIDERS.get(adProviderType);
        if (provider != null) {
            return provider;
        }
        String className = GemCoreAd.INSTANCE.getProviderClassName(adProviderType);
        if (!StringUtil.isNotEmpty(className)) {
            LogExt.loge("没有配置广告平台：" + adProviderType);
            return null;
        }
        try {
            provider = (IBaseAdProvider) Class.forName(className).getDeclaredConstructor().newInstance();
            PROVIDERS.put(adProviderType, provider);
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogExt.loge("广告平台加载失败：" + className + " " + e);
        }
        return provider;
    }
}
