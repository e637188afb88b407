/*
 * Configures the shared Robolectric state that the module tests need: which settings screens
 * resolve, an SMS service binder, and a reader for started activities. It all acts on the one test
 * application, so screens added in one call stay for the rest of the test.
 */
package com.mitavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Sets up the Robolectric phone that the modules run on. */
final class Phone {
    private Phone() {}

    /**
     * The phone has only these screens: starting an activity that none of them handles throws
     * ActivityNotFoundException. Each screen opens with or without package data.
     */
    static void setScreens(String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, an intent that has no matching ResolveInfo throws instead of
        // being recorded as started.
        shadowOf(app).checkActivities(true);
        for (String action : actions) {
            ResolveInfo screen = new ResolveInfo();
            screen.activityInfo = new ActivityInfo();
            screen.activityInfo.packageName = "com.android.settings";
            screen.activityInfo.name = action;
            // Each action is registered both bare and with the app's package uri, so an intent for
            // it resolves with or without that data.
            Intent withPackage = new Intent(action, Uri.parse("package:" + app.getPackageName()));
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), screen);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(withPackage, screen);
        }
    }

    /**
     * The phone has an SMS service, which SmsManager.getDefault() asks for its subscription when
     * it divides a message; Robolectric has none. It answers with Java's defaults: subscription 0.
     */
    static void addSmsService() {
        // createNullProxy answers every call with its return type's default: null, 0 or false.
        ISms defaults = ReflectionHelpers.createNullProxy(ISms.class);
        // asBinder is answered with a new Binder rather than null; every other method gets the
        // null proxy's default.
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName()
                        .equals("asBinder") ? new Binder() : method.invoke(defaults, args));
        // Registered under "isms", the service name that SmsManager looks up.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }

    /** The activities started so far, each as "action data 0xflags". */
    static List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Pops each started intent, so a later call returns only the activities started since this
        // one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                != null) {
            // Flags are printed in hex without leading zeros; getData() prints as null when the
            // intent has no data.
            started.add(intent.getAction() + " " + intent.getData() + " 0x"
                    + Integer.toHexString(intent.getFlags()));
        }
        return started;
    }
}
