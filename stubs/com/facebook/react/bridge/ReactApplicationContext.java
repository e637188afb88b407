// Stand-in for React Native's bridge, which no registry here serves: the Android context that
// React Native hands to each native module.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Unlike React Native's, not a ReactContext.
 */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
