/*
 * Checks that the package gives React Native exactly two modules, named BatteryStatusModule and
 * then DirectSmsModule, which are the names JS calls them by. The context the package receives
 * wraps the Robolectric test application.
 */
package com.mitavio.app;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppModulesPackageTest {
    @Test
    public void handsReactNativeBothModulesUnderTheirNames() {
        List<String> names = new ArrayList<>();
        for (NativeModule module : new AppModulesPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()))) {
            names.add(module.getName());
        }
        // Comparing whole lists also fails on a missing, extra or reordered module.
        assertEquals(List.of("BatteryStatusModule", "DirectSmsModule"), names);
    }
}
