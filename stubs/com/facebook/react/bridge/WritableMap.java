// Stand-in for React Native's bridge, which no registry here serves: a map that a promise hands
// to JS as an object.
package com.facebook.react.bridge;

/**
 * React Native's also has putString, putDouble and more.
 */
public interface WritableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);
}
