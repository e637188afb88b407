/*
 * Hands React Native a fixed list of two native modules, both built on the same
 * ReactApplicationContext; the tests rely on the list's order, taking BatteryStatusModule at index
 * 0 and DirectSmsModule at index 1.
 */
package com.mitavio.app;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules with React Native, which then reaches each by getName().
 */
public class AppModulesPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Arrays.asList(
                new BatteryStatusModule(reactContext),
                new DirectSmsModule(reactContext)
        );
    }
}
