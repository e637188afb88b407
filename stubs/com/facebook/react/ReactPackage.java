// Stand-in for React Native's bridge, which no registry here serves: React Native asks each
// package of the app for the native modules that it registers.
package com.facebook.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Unlike React Native's, declares no createViewManagers.
 */
public interface ReactPackage {
    @NonNull
    List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext);
}
