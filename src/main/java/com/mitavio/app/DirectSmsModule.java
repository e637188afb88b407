package com.mitavio.app;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * Direct SMS Sending Module
 * Sends SMS silently through SmsManager (no user interaction required).
 *
 * The promise settles on the sent-intent result rather than on handing the
 * message to the modem. We register a sent-intent BroadcastReceiver and
 * resolve/reject once sendTextMessage()'s PendingIntent fires with the
 * result code.
 */
public class DirectSmsModule extends ReactContextBaseJavaModule {

    private static final String TAG = "DirectSmsModule";

    // How long to wait for the sent-confirmation broadcast.
    // If we time out without a result, we REJECT (not resolve).
    private static final long RESULT_TIMEOUT_MS = 30000L;

    private final ReactApplicationContext reactContext;
    /**
     * Incremented on every send, so each call gets its own PendingIntent request code.
     */
    private int requestCodeCounter = 0;

    public DirectSmsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "DirectSmsModule";
    }

    /**
     * Maps SmsManager RESULT_* delivered via sendTextMessage()'s sentIntent to
     * a Russian message.
     */
    private static String smsResultCodeText(int code) {
        // Unlisted codes come back as the raw number, e.g. "код 7".
        switch (code) {
            case Activity.RESULT_OK:
                return "OK";
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                return "Generic failure: с этой SIM нельзя отправить "
                        + "(не назначено SMS-приложение/оператор запретил)";
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return "Радио выключено (режим полёта)";
            case SmsManager.RESULT_ERROR_NULL_PDU:
                return "Null PDU (не удалось собрать сообщение)";
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return "Нет сети/услуги SMS";
            case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                return "Превышен лимит отправки SMS";
            case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
                return "Номер запрещён FDN (фиксированный набор номеров)";
            default:
                return "код " + code;
        }
    }

    @ReactMethod
    public void sendDirectSms(String phoneNumber, String message, final Promise promise) {
        // Set once the sent broadcast or the catch has settled the promise, so the timeout
        // then leaves it alone.
        final AtomicBoolean settled = new AtomicBoolean();
        try {
            // Checked before any telephony call, so a missing permission rejects with its own code
            // instead of surfacing as a SecurityException.
            if (reactContext.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                promise.reject("SMS_PERMISSION_DENIED",
                        "SEND_SMS permission is not granted");
                return;
            }

            // Preflight: reject early when the SIM isn't ready, before
            // touching SmsManager.
            TelephonyManager tm =
                    (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager is treated the same as a SIM that is not ready.
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                promise.reject("SMS_NO_SIM",
                        "SIM-карта не готова (нет SIM или выключен модем)");
                return;
            }

            // Default SmsManager only (not forSubscriptionId).
            SmsManager smsManager = SmsManager.getDefault();
            if (smsManager == null) {
                promise.reject("SMS_MANAGER_NULL",
                        "SmsManager.getDefault() returned null");
                return;
            }

            int reqCode = ++requestCodeCounter;
            // The counter plus a random UUID makes the action unique to this call, e.g.
            // "com.mitavio.app.SMS_SENT_3_<uuid>". One call's receiver then never handles
            // another call's result, even after a new module instance restarts the counter at 1.
            final String sentAction = "com.mitavio.app.SMS_SENT_" + reqCode
                    + "_" + UUID.randomUUID();

            Intent sentIntent = new Intent(sentAction);
            // setPackage restricts delivery of the broadcast to this app's own receivers.
            sentIntent.setPackage(reactContext.getPackageName());
            // With a unique request code and action, FLAG_UPDATE_CURRENT cannot overwrite the
            // PendingIntent of another pending send.
            PendingIntent sentPendingIntent = PendingIntent.getBroadcast(
                    reactContext,
                    reqCode,
                    sentIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Whichever settles the promise first wins: the SENT broadcast
            // (done path), the catch or the timeout.
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // The system sets this code to an SmsManager RESULT_* value when
                    // sentPendingIntent fires.
                    int resultCode = getResultCode();
                    try {
                        // Unregistering here makes the receiver single-use. Errors are ignored
                        // because the timeout may already have removed it.
                        reactContext.unregisterReceiver(this);
                    } catch (Exception ignored) {}
                    settled.set(true);

                    if (resultCode == Activity.RESULT_OK) {
                        Log.d(TAG, "SMS actual result: OK (sent to " + phoneNumber + ")");
                        WritableMap result = Arguments.createMap();
                        result.putBoolean("success", true);
                        result.putInt("resultCode", resultCode);
                        promise.resolve(result);
                    } else {
                        Log.e(TAG, "SMS actual result failed: " + resultCode);
                        promise.reject(
                                "SMS_SEND_FAILED",
                                "SMS не отправлен: " + smsResultCodeText(resultCode)
                        );
                    }
                }
            };

            // The timeout runs on the main looper. Its unregister is wrapped because the receiver
            // may already be gone; it rejects only a promise that nothing has settled.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(() -> {
                if (promise != null) {
                    try {
                        reactContext.unregisterReceiver(receiver);
                    } catch (Exception ignored) {}
                    if (settled.getAndSet(true)) return;
                    // 30000 / 1000 puts "30 с" in the message.
                    promise.reject(
                            "SMS_RESULT_TIMEOUT",
                            "Нет результата отправки SMS за "
                                    + (RESULT_TIMEOUT_MS / 1000)
                                    + " с (оператор не ответил)"
                    );
                }
            }, RESULT_TIMEOUT_MS);

            IntentFilter filter = new IntentFilter(sentAction);
            // RECEIVER_NOT_EXPORTED exists only from API 33. It limits the receiver to broadcasts
            // from this app, which includes the sent PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                reactContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                reactContext.registerReceiver(receiver, filter);
            }

            Log.d(TAG, "Sending SMS to " + phoneNumber + ": " + message);

            // The receiver and timeout are set up before sending, so an immediate sent broadcast
            // is not missed. This method returns without settling the promise; the receiver or the
            // timeout does. The null service centre uses the default. The null delivery intent
            // means success only confirms the message was sent, not delivered. A message longer
            // than one SMS goes in parts, and the last part's report settles the promise.
            ArrayList<String> parts = smsManager.divideMessage(message);
            if (parts.size() > 1) {
                ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                for (int i = 1; i < parts.size(); i++) sentIntents.add(null);
                sentIntents.add(sentPendingIntent);
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null);
            } else {
                smsManager.sendTextMessage(
                        phoneNumber,
                        null,
                        message,
                        sentPendingIntent,
                        null
                );
            }

        } catch (SecurityException e) {
            settled.set(true);
            Log.e(TAG, "SecurityException: " + e.getMessage(), e);
            promise.reject("SMS_SECURITY_ERROR", "SecurityException: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            settled.set(true);
            Log.e(TAG, "IllegalArgumentException: " + e.getMessage(), e);
            promise.reject("SMS_INVALID_ARGUMENT", "IllegalArgumentException: " + e.getMessage(), e);
        } catch (Exception e) {
            settled.set(true);
            Log.e(TAG, "Unexpected error: " + e.getMessage(), e);
            promise.reject("SMS_UNEXPECTED_ERROR", e.getMessage(), e);
        }
    }
}
