/*
 * Records how a promise settles as text, for tests to compare with expected strings. A second
 * settle is appended after "; ", so settling twice fails an equality check instead of being lost.
 */
package com.mitavio.app;

import com.facebook.react.bridge.Promise;

/** Keeps each settle in order: a promise that settles twice is a fault. */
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
        // The throwable is dropped, so tests see only the code and the message.
        reject(code, message);
    }

    private void settle(String text) {
        settlement = settlement == null ? text : settlement + "; " + text;
    }

    /** "resolve value" or "reject code message", joined by "; ", or null while pending. */
    @Override
    public String toString() {
        return settlement;
    }
}
