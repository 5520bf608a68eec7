/*
 * Reads string values from a properties file in the app's assets, by default the asset named
 * GemOfflineConfig. getAdPosID splits a semicolon-separated value and picks one entry by position.
 * Every failure path returns an empty string rather than null.
 */
package com.zalbetia.gem.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 离线广告，配置信息的读取
 */
public class ConfigReader {
    public static String getString(Context context, String key) {
        return getString(context, "GemOfflineConfig", key);
    }

    /**
     * The properties file is reopened and parsed on every call. A missing asset or a read error is
     * logged and gives an empty string, and non-empty values are trimmed.
     */
    public static String getString(Context context, String propertiesName, String key) {
        try {
            Properties pp = new Properties();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(propertiesName)))) {
                pp.load(br);
            }
            String value = pp.getProperty(key, "");
            if (value != null && value.length() > 0) {
                return value.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getAdPosID(Context context, String propertiesName, String key, int serialNum) {
        String ret = getString(context, propertiesName, key);

        if (ret != null && ret.length() > 0) {
            String items[] = ret.split(";");
            // serialNum is 1-based: for the value "a;b;c", serialNum 2 returns "b", while 0 or 4
            // falls through to an empty string.
            if (items.length > 0 && serialNum > 0 && serialNum <= items.length) {
                return items[serialNum - 1].trim();
            }
        }
        return "";
    }
}
