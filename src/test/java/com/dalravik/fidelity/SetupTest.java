/*
 * Tests the setup activity that stores the user ID the keyboard later logs in with. It is opened
 * either fresh or with a CHANGE_USER_ID extra that edits the stored value, and the result is read
 * back through Prefs or through a keyboard login.
 */
package com.dalravik.fidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.dalravik.fidelity.common.AccountKeys;
import com.dalravik.fidelity.common.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private SetupInstallation open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        return Robolectric.buildActivity(SetupInstallation.class, intent).setup().get();
    }

    private void save(SetupInstallation setup, String userId) {
        EditText field = setup.findViewById(R.id.userIdField);
        field.setText(userId);
        setup.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void theStoredUserIdIsTheOneTheKeyboardLogsInWith() throws Exception {
        SetupInstallation setup = open(new Intent());
        save(setup, "ada");
        assertTrue(setup.isFinishing());
        // A fresh save finishes the setup and opens the system input-method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());

        // A new harness started after the save logs in with the stored "ada". Reaching the
        // transfer-type screen shows the password was accepted for that ID.
        KeyboardHarness keyboard = new KeyboardHarness().start();
        keyboard.click(R.id.sendCashBtn);
        keyboard.type("secret1");
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.transferTypeViewContainer);
        keyboard.stop();
    }

    @Test
    public void anEmptyIdIsRefusedAndAChangeReplacesTheStoredOne() {
        SetupInstallation setup = open(new Intent());
        // A single space counts as empty: the field shows user_id_required and nothing is stored.
        save(setup, " ");
        EditText field = setup.findViewById(R.id.userIdField);
        assertEquals(setup.getString(R.string.user_id_required), field.getError().toString());
        assertNull(new Prefs(setup).getValue(AccountKeys.userNameKey));

        new Prefs(setup).putValue(AccountKeys.userNameKey, "ada");
        // With CHANGE_USER_ID the field is prefilled from Prefs. A save then replaces the value
        // without opening the settings screen.
        SetupInstallation change = open(new Intent().putExtra("CHANGE_USER_ID", 777));
        EditText changeField = change.findViewById(R.id.userIdField);
        assertEquals("ada", changeField.getText().toString());
        save(change, "tunde");
        assertEquals("tunde", new Prefs(change).getValue(AccountKeys.userNameKey));
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
