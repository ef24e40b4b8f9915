/*
 * Activity that edits the user name kept in Prefs under AccountKeys.userNameKey. On save it trims
 * the entered text, refuses a blank one with an error on the field and writes the rest, then
 * finishes. Only when the intent did not ask for a change does it also open the system
 * input-method settings.
 */
package com.dalravik.fidelity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.dalravik.fidelity.common.AccountKeys;
import com.dalravik.fidelity.common.Prefs;

/**
 * Stores the user ID that Session.login sends. Opened with CHANGE_USER_ID = 777 it shows the stored
 * ID to change; on first setup it then opens the input-method settings to turn the keyboard on.
 */
public class SetupInstallation extends Activity {
    static final String CHANGE_USER_ID = "CHANGE_USER_ID";
    static final int CHANGE_USER_ID_VALUE = 777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_installation);
        final Prefs prefs = new Prefs(this);
        final EditText userIdField = findViewById(R.id.userIdField);
        // A missing extra defaults to 0, so anything but 777 counts as first setup.
        final boolean changing = getIntent().getIntExtra(CHANGE_USER_ID, 0) == CHANGE_USER_ID_VALUE;
        if (changing) {
            userIdField.setText(prefs.getValue(AccountKeys.userNameKey));
        }
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means "  ada " is stored as "ada", and an entry of only spaces is
                // refused like an empty one.
                String userId = userIdField.getText().toString().trim();
                if (userId.isEmpty()) {
                    userIdField.setError(getString(R.string.user_id_required));
                    return;
                }
                prefs.putValue(AccountKeys.userNameKey, userId);
                if (!changing) {
                    startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                }
                // finish runs after startActivity, so the setup screen closes behind the settings
                // screen it opened.
                finish();
            }
        });
    }
}
