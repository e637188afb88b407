// Stand-in for React Native's bridge, which no registry here serves: a module that JS reaches
// by its name.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;

/**
 * React Native's also declares other members, such as invalidate.
 */
public interface NativeModule {
    @NonNull
    String getName();
}
