/*
 * Loads the plugin the way the Cordova host would, from the DalraVikPlugin feature in config.xml,
 * and checks which setup screen each action starts. setUp builds a bare activity, parses its
 * config, creates the plugin class by reflection and initializes it. Each test then calls execute
 * and inspects the next intent the activity started.
 */
package com.dalravik.fidelity.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalravik.fidelity.SetupInstallation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the Cordova host's part with Cordova's own classes: config.xml's feature, then execute. */
@RunWith(RobolectricTestRunner.class)
public class DalraVikPluginTest {
    private Activity activity;
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        for (PluginEntry entry : parser.getPluginEntries()) {
            // Only the entry named DalraVikPlugin is built. Without that entry plugin stays null
            // and execute throws.
            if (entry.service.equals("DalraVikPlugin")) {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
                // privateInitialize receives the service name, an interface over the test
                // activity, no web view and the parsed preferences.
                plugin.privateInitialize(entry.service, new CordovaInterfaceImpl(activity), null, parser.getPreferences());
            }
        }
    }

    private boolean execute(String action) throws Exception {
        // Every action gets empty arguments and a callback context with id "1". The boolean result
        // is what the tests assert on.
        return plugin.execute(action, new JSONArray(), new CallbackContext("1", null));
    }

    @Test
    public void setupInstallationStartsTheSetupScreen() throws Exception {
        assertTrue(execute("setup_installation"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupInstallation.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("CHANGE_USER_ID"));
    }

    @Test
    public void changeUsernameAsksTheSetupScreenForAChangeAndOtherActionsAreRefused() throws Exception {
        assertTrue(execute("change_username"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupInstallation.class.getName(), started.getComponent().getClassName());
        // The change request carries 777 under CHANGE_USER_ID. If the extra were missing,
        // getIntExtra would return its default of 0 and the assertion would fail.
        assertEquals(777, started.getIntExtra("CHANGE_USER_ID", 0));

        // An unknown action returns false and starts no activity.
        assertFalse(execute("delete_everything"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
