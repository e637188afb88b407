/*
 * Runs one JS-style call of a native module from the command line. System properties first set up
 * the Robolectric phone. The module named in call is then found by getName(), and its @ReactMethod
 * is invoked with the args split on "|" plus a RecordingPromise. Afterwards it fires the radio's
 * sent report for any SMS, lets 30 s of looper time pass, and prints the started activities and
 * how the promise settled.
 */
package com.mitavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does React Native's part in a JS call, with Robolectric as the phone (see README):
 * mvn -q test -Dtest=ReactHostExample -Dcall=Module.method [-Dargs='a|b'] [-Dsetting=value ...]
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    public void call() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If manufacturer or brand is unset, Robolectric's defaults stay.
        if (System.getProperty("manufacturer") != null) {
            ShadowBuild.setManufacturer(System.getProperty("manufacturer"));
        }
        if (System.getProperty("brand") != null) {
            ShadowBuild.setBrand(System.getProperty("brand"));
        }
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), Boolean.getBoolean("exempt"));
        // By default all four screens are registered, so every open method takes its first choice.
        Phone.setScreens(System.getProperty("screens", String.join(",",
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                "android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL")).split(","));
        // Only the exact value granted grants the permission; any other value denies it.
        if (System.getProperty("sms", "granted").equals("granted")) {
            shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        }
        Phone.addSmsService();
        // The state is read by reflection: -Dsim=ABSENT reads SIM_STATE_ABSENT, and an unknown
        // name throws NoSuchFieldException.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(
                TelephonyManager.class.getField("SIM_STATE_" + System.getProperty("sim", "READY"))
                        .getInt(null));

        // React Native: the app's package hands over its modules, and JS calls one by name.
        String[] call = System.getProperty("call").split("\\.");
        List<Object> args = new ArrayList<>();
        if (System.getProperty("args") != null) {
            // Limit -1 keeps trailing empty arguments, so "a|" gives "a" and "". Every JS argument
            // is a String, so each such parameter of the target method must be a String, or invoke
            // throws.
            args.addAll(Arrays.asList(System.getProperty("args").split("\\|", -1)));
        }
        RecordingPromise promise = new RecordingPromise();
        // The promise goes last, after the JS arguments, as in every @ReactMethod called here.
        args.add(promise);
        for (NativeModule module : new AppModulesPackage()
                .createNativeModules(new ReactApplicationContext(app))) {
            for (Method method : module.getClass().getMethods()) {
                // Every module and method is scanned. A name that matches nothing invokes nothing,
                // and the output then shows null.
                if (module.getName().equals(call[0]) && method.getName().equals(call[1])
                        && method.isAnnotationPresent(ReactMethod.class)) {
                    method.invoke(module, args.toArray());
                }
            }
        }

        // The radio reports on the sent SMS or its last part, or stays silent; 30 s of the phone's
        // time pass.
        ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        ShadowSmsManager.TextMultipartParams parts =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // A single-part send is taken first. For a multipart send, only the last part's intent is
        // fired, since the tests show that part alone settles the promise.
        PendingIntent sent = sms != null ? sms.getSentIntent() : parts == null ? null
                : parts.getSentIntents().get(parts.getSentIntents().size() - 1);
        // The default -1 is Activity.RESULT_OK; radio=none skips the report, so the timeout path
        // runs.
        String radio = System.getProperty("radio", "-1");
        if (sent != null && !radio.equals("none")) {
            sent.send(app, Integer.parseInt(radio), null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        for (String started : Phone.startedActivities()) System.out.println("started " + started);
        // Prints null while the promise is still pending.
        System.out.println(promise);
    }
}
