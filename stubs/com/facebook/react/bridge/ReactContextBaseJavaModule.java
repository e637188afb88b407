// Stand-in for React Native's bridge, which no registry here serves: the base class of a native
// module that is built with the app's ReactApplicationContext.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * Keeps nothing, while React Native's stores reactContext for getReactApplicationContext().
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
