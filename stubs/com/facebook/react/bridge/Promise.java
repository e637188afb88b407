// Stand-in for React Native's bridge, which no registry here serves: only the members this
// project calls. React Native hands a Promise to each @ReactMethod and settles the JS promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);
}
