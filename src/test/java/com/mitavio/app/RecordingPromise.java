package com.mitavio.app;

import com.facebook.react.bridge.Promise;

/** Keeps what settles first, as React Native's promise does: later settles are ignored. */
class RecordingPromise implements Promise {
    private String settlement;

    @Override
    public void resolve(Object value) {
        settle("resolve " + value);
    }

    @Override
    public void reject(String code, String message) {
        settle("reject " + code + " " + message);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message);
    }

    private void settle(String text) {
        if (settlement == null) settlement = text;
    }

    /** "resolve value", "reject code message", or null while pending. */
    @Override
    public String toString() {
        return settlement;
    }
}
