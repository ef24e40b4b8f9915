/*
 * Cordova entry point that maps two action names from the web layer to opening SetupInstallation,
 * the second with an extra marking a user id change. Any other action returns false, which Cordova
 * treats as an unrecognized action; callbackContext is never used, so nothing is sent back to the
 * web layer.
 */
package com.dalravik.fidelity.cordova;

import android.content.Context;
import android.content.Intent;

import com.dalravik.fidelity.SetupInstallation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DalraVikPlugin extends CordovaPlugin {

    private static final int SETUP_INSTALLATION_CHANGE_USER_ID_REQUEST_EXTRA_VALUE = 777;
    private static final String SETUP_INSTALLATION_CHANGE_USER_ID_REQUEST_EXTRA = "CHANGE_USER_ID";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean executed = true;
        // Only used to build the intents; they are started from the activity, which needs no
        // new-task flag.
        Context context = this.cordova.getActivity().getApplicationContext();
        if (action.equals("setup_installation"))
            setupOrSettings(context);
        else if (action.equals("change_username"))
            changeUsername(context);
        else executed = false;

        // True means only that the action name was known; the activity is started without waiting
        // for any result.
        return executed;
    }

    private void setupOrSettings(Context context) {
        Intent setupOrSettingsIntent = new Intent(context, SetupInstallation.class);
        cordova.getActivity().startActivity(setupOrSettingsIntent);
    }

    private void changeUsername(Context context){
        Intent changeUsernameIntent = new Intent(context, SetupInstallation.class);
        // Marks the request as a user id change
        changeUsernameIntent.putExtra(SETUP_INSTALLATION_CHANGE_USER_ID_REQUEST_EXTRA, SETUP_INSTALLATION_CHANGE_USER_ID_REQUEST_EXTRA_VALUE);
        cordova.getActivity().startActivity(changeUsernameIntent);

    }
}
