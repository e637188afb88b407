/*
 * Tests the battery module against a Robolectric phone; each test sets the phone's maker, brand,
 * battery exemption and settings screens. Screen tests go through open(). It registers the given
 * screens with Phone, calls one module method with a RecordingPromise, and returns the activities
 * started followed by how the promise settled, so one list shows both what opened and what JS got.
 * Screens registered by earlier open() calls in the same test stay registered, so the fallback
 * tests add screens from fewest to most.
 */
package com.mitavio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusModuleTest {
    private static final String DIALOG = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
    private static final String APP_INFO = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
    private static final String LIST = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS;
    private static final String ADVANCED = "android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL";
    /**
     * The expected rest of a started-activity line: the app's package uri as data, then the flags
     * 0x10000000, which is Intent.FLAG_ACTIVITY_NEW_TASK.
     */
    private static final String FOR_APP = " package:com.quabelix.MitaVio 0x10000000";
    /**
     * A screen started with no data and only the new-task flag.
     */
    private static final String NEW_TASK = " null 0x10000000";

    private BatteryStatusModule module;

    @Before
    public void createModule() {
        // Takes index 0 of the package's list; if the package reorders its modules, this cast
        // fails rather than testing the wrong module.
        module = (BatteryStatusModule) new AppModulesPackage().createNativeModules(
                new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    }

    /** Starts the method on a phone that has, besides any screens given before, these screens. */
    private List<String> open(BiConsumer<BatteryStatusModule, Promise> method, String... screens) {
        Phone.setScreens(screens);
        RecordingPromise promise = new RecordingPromise();
        method.accept(module, promise);
        // Reading the started activities drains them, so each open() sees only what its own call
        // started.
        List<String> seen = Phone.startedActivities();
        // The settlement goes last; a promise still pending adds a null entry, which no expected
        // List.of can match.
        seen.add(promise.toString());
        return seen;
    }

    /**
     * Sets Build.MANUFACTURER and Build.BRAND through the shadow, then returns how
     * isFinickyBatteryDevice settled.
     */
    private String finicky(String manufacturer, String brand) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        RecordingPromise promise = new RecordingPromise();
        module.isFinickyBatteryDevice(promise);
        return promise.toString();
    }

    @Test
    public void finickyDeviceIsToldByItsManufacturer() {
        assertEquals("resolve true", finicky("Xiaomi", "Redmi"));
    }

    @Test
    public void finickyKeywordMatchesEitherFieldInAnyCaseAndNullsNever() {
        // Expects a match on either field, in any case: POCO matches as the brand alone, and a
        // null brand beside a matching maker still matches. Two null fields resolve false rather
        // than failing.
        assertEquals("resolve false", finicky("Google", "google"));
        assertEquals("resolve true", finicky("Google", "POCO"));
        assertEquals("resolve true", finicky("BBK Electronics", null));
        assertEquals("resolve false", finicky(null, null));
    }

    @Test
    public void exemptionIsReadForTheApp() {
        PowerManager powerManager = (PowerManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.POWER_SERVICE);
        // The exemption is set for this package name only, so resolve true shows that the module
        // asks PowerManager about the app's own package.
        shadowOf(powerManager).setIgnoringBatteryOptimizations("com.quabelix.MitaVio", true);
        RecordingPromise promise = new RecordingPromise();
        module.isIgnoringBatteryOptimizations(promise);
        assertEquals("resolve true", promise.toString());
    }

    @Test
    public void batterySettingsOpenTheExemptionDialog() {
        // With all three screens present, only the exemption dialog starts, with the package data
        // and the new-task flag.
        assertEquals(List.of(DIALOG + FOR_APP, "resolve true"),
                open(BatteryStatusModule::openBatterySettings, DIALOG, APP_INFO, LIST));
    }

    @Test
    public void batterySettingsFallBackToAppInfoThenTheListThenReject() {
        // With no screens, nothing starts, and the rejection message is the list action, the last
        // screen tried.
        assertEquals(List.of("reject BATTERY_SETTINGS_ERROR " + LIST),
                open(BatteryStatusModule::openBatterySettings));
        // Screens pile up across calls. The list alone opens without data; once app info is added
        // as well, app info opens instead, so it is tried before the list.
        assertEquals(List.of(LIST + NEW_TASK, "resolve true"),
                open(BatteryStatusModule::openBatterySettings, LIST));
        assertEquals(List.of(APP_INFO + FOR_APP, "resolve true"),
                open(BatteryStatusModule::openBatterySettings, APP_INFO));
    }

    @Test
    public void appBatteryDetailsOpenAppInfo() {
        assertEquals(List.of(APP_INFO + FOR_APP, "resolve true"),
                open(BatteryStatusModule::openAppBatteryDetails, APP_INFO, LIST));
    }

    @Test
    public void appBatteryDetailsFallBackToTheListThenReject() {
        // Same order without the exemption dialog: nothing starts with no screens, and the list
        // opens when it is the only screen.
        assertEquals(List.of("reject BATTERY_DETAILS_ERROR " + LIST),
                open(BatteryStatusModule::openAppBatteryDetails));
        assertEquals(List.of(LIST + NEW_TASK, "resolve true"),
                open(BatteryStatusModule::openAppBatteryDetails, LIST));
    }

    @Test
    public void oemBatteryPageOpensTheAdvancedPowerUsagePage() {
        // The advanced power-usage page is tried first and opens with the package data.
        assertEquals(List.of(ADVANCED + FOR_APP, "resolve true"),
                open(BatteryStatusModule::openOemBatteryPage, ADVANCED, APP_INFO));
    }

    @Test
    public void oemBatteryPageFallsBackToAppInfoThenRejects() {
        // A registered list screen does not help here: this method falls back only to app info and
        // names app info when it rejects.
        assertEquals(List.of("reject OEM_BATTERY_PAGE_ERROR " + APP_INFO),
                open(BatteryStatusModule::openOemBatteryPage, LIST));
        assertEquals(List.of(APP_INFO + FOR_APP, "resolve true"),
                open(BatteryStatusModule::openOemBatteryPage, APP_INFO));
    }
}
