package com.dalravik.fidelity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.AccountKeys;
import com.dalravik.fidelity.common.Prefs;
import com.dalravik.fidelity.models.ErrorResponse;
import com.dalravik.fidelity.models.LoginRequest;
import com.dalravik.fidelity.models.LoginResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide singleton holding the logged-in user's session key, user id, the current transfer
 * and bill payment types, the beneficiary choices and whether a PIN or a token authorizes the
 * payment. Every caller shares this one instance.
 */
public class Session {

    private static final Session instance = new Session();

    private Listener listener;
    private String sessionKey;
    private String userId;
    private String customerName;
    private boolean usePinAuth;
    public String transferType;

    public String billPaymentType;

    public boolean saveBeneficiary = false;

    public boolean newBeneficiary = false;
    private Session() {

    }

    public static Session getInstance() {
        return instance;
    }

    /**
     * A listener must be set first. With no stored user name, this reports an authentication
     * failure and opens SetupInstallation without contacting the server. Otherwise the result
     * arrives later through the listener.
     */
    public void login(final Context context, String passWord) throws SessionException {

        if (listener == null) {
            throw new SessionException("Session.Listener must be set");
        }

        final Prefs prefs = new Prefs(context);
        String userName = prefs.getValue(AccountKeys.userNameKey);
        if (userName == null){
            // No stored user: send the user back to the installation setup
            listener.onError(context.getResources().getString(R.string.authentication_failure));
            Intent intent = new Intent(context, SetupInstallation.class);
            // Needed because the context passed in may not be an Activity, and starting an
            // activity from a non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {

            LoginRequest request = new LoginRequest(userName,passWord);

            ApiService apiService = ServiceFactory.createService();

            apiService.login(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                    if (response.isSuccessful()) {

                        LoginResponse loginResponse = response.body();

                        // Session key and user id are stored before onSuccess, so the listener can
                        // already make the header-authenticated calls.
                        setSessionKey(loginResponse.getSessionKey());
                        setUserId(loginResponse.getUserId());
                        // Customer names are written to Prefs, not to the customerName field.
                        prefs.putValue(AccountKeys.primaryAccountNameKey, loginResponse.getCustomerNames());

                        listener.onSuccess();
                    }else {
                        Gson gson = new Gson();

                        ErrorResponse errorResponse;

                        try {
                            // A non-2xx body is parsed as ErrorResponse JSON, and its message is
                            // passed on. A body that cannot be read, is not JSON or has no error
                            // object (an empty one parses to null) falls back to the generic
                            // network error text.
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);

                            listener.onError(errorResponse.getError().getMessage());

                        } catch (IOException | JsonParseException | NullPointerException e) {
                            e.printStackTrace();

                            listener.onError(context.getResources().getString(R.string.network_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {

                    t.printStackTrace();

                    listener.onError(context.getResources().getString(R.string.network_error));
                }
            });
        }

    }

    public boolean isReady(){
        return true;
    }

    public void setListener(Listener listener){

        this.listener = listener;
    }

    public void setSessionKey(String key){

        sessionKey = key;
    }

    public void setUsePinAuth(boolean usePinAuth){
        this.usePinAuth = usePinAuth;
    }

    public String getSessionKey(){

        return sessionKey;
    }

    public void setUserId(String userId){

        this.userId = userId;
    }

    public String getUserId(){

        return userId;
    }

    public void setCustomerName(String customerName){

        this.customerName = customerName;
    }

    public boolean isUsePinAuth() { return usePinAuth;
    }

    /**
     * Clears only the transfer type and the two beneficiary flags. Session key, user id, the PIN
     * flag and the bill payment type are kept.
     */
    public void reset() {

        transferType = null;
        saveBeneficiary = false;
        newBeneficiary = false;
    }


    /**
     * Receives the outcome of login. onError gets a message ready to show to the user.
     */
    public interface Listener{

        void onSuccess();

        void onError(String message);
    }
}
