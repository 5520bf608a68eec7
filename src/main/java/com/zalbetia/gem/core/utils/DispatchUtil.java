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
        int total = 0;
        if (ratioMap != null) {
            for (Integer weight : ratioMap.values()) {
                total += weight;
            }
        }
        if (total <= 0) {
            LogExt.loge(alias + "：没有分配任何广告平台");
            return null;
        }
        List<String> types = new ArrayList<>(ratioMap.keySet());
        return types.get(BmobMgr.getInstance().random(new ArrayList<>(ratioMap.values())));
    }
}
