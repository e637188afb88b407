package com.mitavio.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native bridge module that checks and opens battery optimisation settings for APP_PACKAGE.
 * Every method settles its promise on every path; only the open methods can reject.
 */
public class BatteryStatusModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BatteryStatusModule";
    /**
     * Every check and intent targets this fixed name, not reactContext.getPackageName(). If it
     * differs from the installed application id, the results and screens concern another package.
     */
    private static final String APP_PACKAGE = "com.quabelix.MitaVio";
    private final ReactApplicationContext reactContext;

    public BatteryStatusModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }
    @NonNull
    @Override
    public String getName() { return "BatteryStatusModule"; }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    /** True if the manufacturer or brand matches one of the listed OEM keywords. */
    private boolean isFinickyBatteryDevice() {
        // Null fields become "" so the literal text "null" never enters combined.
        String mfr   = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String brand = Build.BRAND        != null ? Build.BRAND        : "";
        // Joined with a space and lowercased so a keyword in either field matches whatever its
        // case.
        String combined = (mfr + " " + brand).toLowerCase();
        String[] keywords = {
            "realme", "oppo", "oneplus", "bbk",
            "vivo",
            "xiaomi", "redmi", "poco",
            "honor",  "huawei",
            "itel",   "tecno",   "infinix"
        };
        // Substring match, so any name that contains a keyword counts. Two empty fields never
        // match.
        for (String k : keywords) if (combined.contains(k)) return true;
        return false;
    }

    @ReactMethod
    public void isFinickyBatteryDevice(Promise promise) {
        try {
            // JS always gets a boolean from this method, never a rejection. Any failure reads as
            // false.
            promise.resolve(isFinickyBatteryDevice());
        } catch (Exception e) {
            Log.e(TAG, "isFinickyBatteryDevice failed: " + e.getMessage(), e);
            promise.resolve(false);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // BATTERY OPTIMISATION STATUS
    // isIgnoringBatteryOptimizations() — true means the app is whitelisted
    // ─────────────────────────────────────────────────────────────────────────
    @ReactMethod
    public void isIgnoringBatteryOptimizations(Promise promise) {
        try {
            PowerManager pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager gives false, the same answer as "not exempt", so callers
            // cannot tell the two apart.
            if (pm == null) { promise.resolve(false); return; }

            boolean result = pm.isIgnoringBatteryOptimizations(APP_PACKAGE);
            Log.d(TAG, "isIgnoringBatteryOptimizations(" + APP_PACKAGE + ") = " + result);
            promise.resolve(result);
        } catch (Exception e) {
            Log.e(TAG, "battery check failed: " + e.getMessage(), e);
            promise.resolve(false);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // OPEN BATTERY OPTIMISATION DIALOG
    // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS shows the system dialog that
    // asks to exempt this app from battery optimisation.
    // This is distinct from openAppBatteryDetails() which navigates to the
    // app-info screen instead of showing the dialog.
    // Resolves true if one of the intents was started
    // ─────────────────────────────────────────────────────────────────────────
    @ReactMethod
    public void openBatterySettings(Promise promise) {
        try {
            // Steps run in order: request dialog, App Info, then the generic list. Each step runs
            // only when the previous startActivity threw, and the promise rejects only if all
            // three throw.
            Intent intent = new Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            );
            intent.setData(Uri.parse("package:" + APP_PACKAGE));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
            Log.d(TAG, "opened REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "battery dialog failed, falling back to app settings: " + e.getMessage(), e);
            try {
                // Fallback: open the full App Info screen for this package
                Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                );
                intent.setData(Uri.parse("package:" + APP_PACKAGE));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
                promise.resolve(true);
            } catch (Exception ex2) {
                Log.e(TAG, "app settings fallback failed: " + ex2.getMessage(), ex2);
                try {
                    // Last resort: generic battery optimisation list
                    Intent intent = new Intent(
                        Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    );
                    // The generic list takes no package data, so it opens even when the
                    // package-specific screens fail.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reactContext.startActivity(intent);
                    promise.resolve(true);
                } catch (Exception ex3) {
                    promise.reject("BATTERY_SETTINGS_ERROR", ex3.getMessage(), ex3);
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // OPEN APP BATTERY DETAILS
    // Opens ACTION_APPLICATION_DETAILS_SETTINGS for this package.
    // ─────────────────────────────────────────────────────────────────────────
    @ReactMethod
    public void openAppBatteryDetails(Promise promise) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + APP_PACKAGE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
            Log.d(TAG, "opened APPLICATION_DETAILS_SETTINGS");
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "app details failed: " + e.getMessage(), e);
            try {
                // Generic fallback
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
                promise.resolve(true);
            } catch (Exception ex2) {
                promise.reject("BATTERY_DETAILS_ERROR", ex2.getMessage(), ex2);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // OPEN OEM BATTERY PAGE
    // On Android 13+ uses the standard ACTION_VIEW_ADVANCED_POWER_USAGE_DETAIL
    // intent; on older builds or if resolution fails, routes to
    // ACTION_APPLICATION_DETAILS_SETTINGS as a safe fallback.
    // ─────────────────────────────────────────────────────────────────────────
    @ReactMethod
    public void openOemBatteryPage(Promise promise) {
        try {
            // Advanced battery detail page, only tried on API 33+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent checkIntent = new Intent("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL");
                checkIntent.setData(Uri.parse("package:" + APP_PACKAGE));
                checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Resolving first means a device with no handler falls through to the details
                // screen instead of throwing into the catch, which would reject.
                if (checkIntent.resolveActivity(reactContext.getPackageManager()) != null) {
                    reactContext.startActivity(checkIntent);
                    Log.d(TAG, "opened ACTION_VIEW_ADVANCED_POWER_USAGE_DETAIL");
                    promise.resolve(true);
                    return;
                }
            }

            // Fallback to application details settings
            Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            fallback.setData(Uri.parse("package:" + APP_PACKAGE));
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(fallback);
            Log.d(TAG, "oem page fallback -> APPLICATION_DETAILS_SETTINGS");
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "oem battery page failed: " + e.getMessage(), e);
            // Unlike the other open methods, this one has no second fallback. If the details
            // screen fails, the promise rejects.
            promise.reject("OEM_BATTERY_PAGE_ERROR", e.getMessage(), e);
        }
    }
}
