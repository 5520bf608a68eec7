/*
 * Picks the provider type for one ad request from a ratio map of provider type to weight, with
 * the weighted draw of BmobMgr.random: a type is picked in proportion to its weight, and one of
 * weight 0 never.
 */
package com.zalbetia.gem.core.utils;

import com.oo.sdk.config.BmobMgr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class DispatchUtil {

    private DispatchUtil() {
    }

    /**
     * @return the picked provider type, or null when the map is empty or all its weights are 0
     */
    public static String getAdProvider(String alias, LinkedHashMap<String, Integer> ratioMap) {
        List<Integer> weights = ratioMap == null ? new ArrayList<>() : new ArrayList<>(ratioMap.values());
        // random gives index 0 when nothing can be drawn, and never a type of weight 0 otherwise
        int index = BmobMgr.getInstance().random(weights);
        if (weights.isEmpty() || weights.get(index) <= 0) {
            LogExt.loge(alias + "：没有分配任何广告平台");
            return null;
        }
        return new ArrayList<>(ratioMap.keySet()).get(index);
    }
}
