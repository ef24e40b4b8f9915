/*
 * Collects the PIN or token that authorises a validated bill payment, shows what will be charged,
 * and submits the payment once enough characters are typed. show() reveals the token container and
 * picks the field hint from the session's PIN flag. It then registers this screen with the host as
 * the input controller, adds the validation fee to the amount, copies the fee and full name into
 * the request, fills the confirmation text and installs the watcher. The watcher calls
 * submitPayment when the field reaches 4 characters in PIN mode or 8 in token mode. submitPayment
 * fills in the credentials and posts the request. It passes StatusStep type 0 on success, 1 on
 * refusal and 2 on transport failure. A 401 opens PasswordStep with this screen left as the host's
 * pending screen.
 */
package com.dalravik.fidelity.bills;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.AnalyticsTracker;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.models.BillPaymentRequest;
import com.dalravik.fidelity.models.ErrorResponse;
import com.dalravik.fidelity.models.MakeBillPaymentResponse;
import com.dalravik.fidelity.models.ValidateBillPaymentResponse;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.screens.TextInputController;
import com.dalravik.fidelity.transfer.steps.PasswordStep;
import com.dalravik.fidelity.transfer.steps.StatusStep;
import com.dalravik.fidelity.common.UiUtils;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenConfirmScreen extends TextInputController implements Screen {

    private BillPaymentRequest request;
    private EditText tokenField;
    private View confirmationContainer;
    private View tokenContainer;
    private ValidateBillPaymentResponse validation;
    private final String TAG = TokenConfirmScreen.class.getSimpleName();
    /**
     * Set in show() as request.amount plus validation.chargedFee. For example, 5000 plus a fee of
     * 100 gives 5100. The confirmation and success texts use this total.
     */
    private double amount;
    private Initialize host;
    /**
     * The session singleton is captured once. The PIN flag and the session key are still read from
     * it each time they are needed.
     */
    private final Session session;

    public TokenConfirmScreen(Initialize host, final BillPaymentRequest request, ValidateBillPaymentResponse validation) {
        this.host = host;
        this.validation = validation;
        this.request = request;
        this.session = Session.getInstance();
    }

    /**
     * The input area and the progress view swap visibility, so the field cannot be edited while a
     * payment is in flight.
     */
    private void setLoading(boolean loading) {

        if (loading) {
            tokenContainer.findViewById(R.id.tokenInputContainer).setVisibility(View.GONE);
            tokenContainer.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
            tokenContainer.findViewById(R.id.tokenInputContainer).setVisibility(View.VISIBLE);
            tokenContainer.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    private void showConfirmation() {

        TextView confirmationTextView = confirmationContainer.findViewById(R.id.confirmationText);

        // A payment type of BILLPAYMENT, in any case, picks the bills wording. Every other type
        // picks the airtime wording.
        int stringRes = session.billPaymentType.equalsIgnoreCase("BILLPAYMENT") ? R.string.bills_confirmation_text : R.string.airtime_confirmation_text;
        String text = host.getString(stringRes);

        text = String.format(text, UiUtils.formatCurrency(amount, request.currencySymbol, request.currencySymbol));

        confirmationTextView.setText(text);

        // With fullName "Smith" and customerId "123", the line reads "Smith - 123". A null or
        // empty fullName leaves just "123".
        String name = "";
        if (validation.fullName != null && !validation.fullName.isEmpty()) {
            name = validation.fullName + " - ";
        }
        name += request.customerId;

        ((TextView) confirmationContainer.findViewById(R.id.beneficiaryName)).setText(name);
        ((TextView) confirmationContainer.findViewById(R.id.bankDetail)).setText(request.narration);
    }

    private void showProgressText() {

        TextView confirmationTextView = confirmationContainer.findViewById(R.id.confirmationText);

        int stringRes = session.billPaymentType.equalsIgnoreCase("BILLPAYMENT") ? R.string.bills_payment_in_progress_text : R.string.airtime_top_up_in_progress_text;
        String text = host.getString(stringRes);

        // Unlike the confirmation text, this uses request.amount without the fee. The amount is
        // grouped with two decimals in the default locale.
        text = String.format(text, String.format("%,.2f", request.amount), request.narration);

        confirmationTextView.setText(text);
    }

    private void watchTokenInput() {
        // An earlier payment's watcher (or this screen's, before a login) is taken off the shared
        // field, so a PIN submits once.
        replaceTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Submits automatically once a full PIN (4) or token (8) is entered
                if (
                        session.isUsePinAuth() && s.length() == 4
                                || !session.isUsePinAuth() && s.length() == 8
                ) {
                    submitPayment(request);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * For example, an amount of 5100.5 gives "SUCCESSFULLY PAID ₦5,100.50" followed by the
     * narration and " -  ON " plus the customer id. Locale.US makes the grouping separator a
     * comma.
     */
    private String buildSuccessMessage() {
        String successMessage = "SUCCESSFULLY PAID \u20A6";
        successMessage += String.format(Locale.US, "%,.2f", amount);
        successMessage += " " + request.narration;
        successMessage += " -  ON " + request.customerId;
        return successMessage;
    }


    /**
     * This mutates the request passed in, filling transactionPin when a PIN is asked for and token
     * otherwise, and the session key, which a login after a 401 renews.
     */
    public void submitPayment(final BillPaymentRequest request) {
        // The progress text replaces the confirmation text before the request is sent.
        setLoading(true);
        showProgressText();
        // The session key is read at submit time, so a retry after a login sends the renewed key.
        request.sessionKey = session.getSessionKey();

        if (session.isUsePinAuth()) {
            request.transactionPin = tokenField.getText().toString();
        } else {
            request.token = tokenField.getText().toString();
        }

        ApiService apiService = ServiceFactory.createService();
        Call<MakeBillPaymentResponse> call = apiService.payBill(request);

        call.enqueue(new Callback<MakeBillPaymentResponse>() {

            @Override
            public void onResponse(Call<MakeBillPaymentResponse> call, Response<MakeBillPaymentResponse> response) {

                String message = null;
                int type;

                if (response.isSuccessful()) {
                    type = 0;

                    MakeBillPaymentResponse billPaymentResponse = response.body();

                    message = buildSuccessMessage();

                    // Clearing the field makes the watcher see length 0, which never submits, so
                    // the next entry starts from empty.
                    tokenField.setText("");

                    AnalyticsTracker tracker = new AnalyticsTracker(host);
                    tracker.trackBillPayment(request, "APPROVED", billPaymentResponse);

                } else {
                    type = 1;
                    tokenField.setText("");

                    if (response.code() == 401) {
                        PasswordStep passwordStep = new PasswordStep(host);
                        // The screen is stored as pending before PasswordStep shows. The return
                        // below skips StatusStep and setLoading(false), so progress stays visible
                        // until this screen is shown again.
                        host.pendingScreen = TokenConfirmScreen.this;
                        passwordStep.show();
                        return;

                    } else {
                        try {
                            ErrorResponse errorResponse = new Gson().fromJson(
                                    response.errorBody().string(),
                                    ErrorResponse.class
                            );

                            message = errorResponse.getError().getMessage();

                            // The toast and the StatusStep both carry the server's message. The
                            // analytics call runs only when parsing succeeds.
                            Toast.makeText(tokenField.getContext(), errorResponse.getError().getMessage(), Toast.LENGTH_LONG).show();
                            AnalyticsTracker tracker = new AnalyticsTracker(host);
                            tracker.trackBillPayment(request, "FAILED", errorResponse);

                        } catch (IOException | JsonParseException | NullPointerException e) {
                            e.printStackTrace();
                        }

                        // If the error body can't be read, is not JSON or has no error object,
                        // message is still null, so the generic failure text is used.
                        if (message == null) {
                            message = tokenContainer.getContext().getString(R.string.transfer_failed);
                        }

                    }
                }

                // Both the success and the refusal outcomes reach StatusStep here, with the type
                // chosen above.
                StatusStep statusStep = new StatusStep(host, type, message);
                statusStep.show();

                setLoading(false);

                // The confirmation panel is hidden once any outcome is known. show() makes it
                // visible again.
                confirmationContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MakeBillPaymentResponse> call, Throwable t) {
                t.printStackTrace();

                String message = tokenContainer.getContext().getString(R.string.network_error);

                // A transport failure uses type 2 and the network error text. No analytics event
                // is recorded.
                StatusStep statusStep = new StatusStep(host, 2, message);
                statusStep.show();

                setLoading(false);

                confirmationContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void show() {
        UiUtils.showOnlyChild(host.baseLayout.findViewById(R.id.baseContainer), R.id.sharedContainer);
        tokenContainer = UiUtils.showChildById(host.getSharedContainer(), R.id.tokenContainer);
        tokenField = tokenContainer.findViewById(R.id.tokenField);

        int stringRes = session.isUsePinAuth() ? R.string.pin_field_hint_text : R.string.token_field_hint_text;

        tokenField.setHint(stringRes);
        host.setInputListener(this);

        // The fee is added here rather than in the constructor, so showing the screen again after
        // a login recomputes the same total from the unchanged request.amount.
        amount = request.amount + validation.chargedFee;
        request.chargedFee = validation.chargedFee;
        request.fullName = validation.fullName;

        confirmationContainer = host.getSharedContainer().findViewById(R.id.confirmationContainer);
        confirmationContainer.setVisibility(View.VISIBLE);
        showConfirmation();
        setLoading(false);

        // The field is emptied before the new watcher is installed. Text left from a previous
        // payment is cleared, and the clear itself cannot trigger a submit.
        tokenField.setText("");
        syncFromField();
        watchTokenInput();
    }

    @Override
    public EditText getInputField() {
        return tokenField;
    }

    /**
     * This returns true whatever the PIN flag is, so token mode is also reported as numeric-only.
     */
    @Override
    public boolean isNumericOnly() {
        return true;
    }
}
