/*
 * Placement settings from the app's offline config asset, read through ConfigReader.
 */
package com.zalbetia.gem.core.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlacementIdUtil {

    private static final String[] OTHER_KEYS = {"age", "channel", "banner_gravity"};

    private PlacementIdUtil() {
    }

    /**
     * The config value of key, or "" when it is not set.
     */
    public static String getPlacements(Context context, String key) {
        return ConfigReader.getString(context, key);
    }

    /**
     * The app's other settings: "age", "channel" and "banner_gravity".
     */
    public static Map<String, String> getOtherPlacements(Context context) {
        Map<String, String> placements = new HashMap<>();
        for (String key : OTHER_KEYS) {
            placements.put(key, getPlacements(context, key));
        }
        return placements;
    }
}
