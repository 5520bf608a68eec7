/*
 * Replaces ConfigReader.getString(Context, String, String) while this shadow is active. A key
 * found in OVERRIDES answers from there, and any other key goes through the reflector to the
 * unshadowed method.
 */
package com.yd.sdk.api;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.zalbetia.gem.core.utils.ConfigReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Properties;

/**
 * The test's own config: a key set in OVERRIDES answers instead of the shipped asset. Tests take
 * it with @Config(shadows = ShadowConfigReader.class, instrumentedPackages = "com.zalbetia.gem.core.utils").
 */
@Implements(ConfigReader.class)
public class ShadowConfigReader {
    /**
     * Static, so every call sees the same entries, and a key put here keeps answering until it is
     * removed.
     */
    public static final Properties OVERRIDES = new Properties();

    @Implementation
    protected static String getString(Context context, String prpertiesName, String key) {
        if (OVERRIDES.containsKey(key)) {
            // getProperty returns null for a value that is not a String, even though containsKey
            // found the key.
            return OVERRIDES.getProperty(key);
        }
        return reflector(ConfigReaderReflector.class).getString(context, prpertiesName, key);
    }

    @ForType(ConfigReader.class)
    interface ConfigReaderReflector {
        @Static
        @Direct
        String getString(Context context, String prpertiesName, String key);
    }
}
