// Stand-in for React Native's bridge, which no registry here serves: makes the maps that native
// modules fill for JS. Here a map keeps its entries in order and shows them in toString().
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public final class Arguments {
    private Arguments() {}

    public static WritableMap createMap() {
        // React Native's returns a native-backed WritableNativeMap instead.
        return new JavaOnlyMap();
    }

    private static final class JavaOnlyMap extends LinkedHashMap<String, Object>
            implements WritableMap {
        @Override
        public void putBoolean(String key, boolean value) { put(key, value); }

        @Override
        public void putInt(String key, int value) { put(key, value); }
    }
}
