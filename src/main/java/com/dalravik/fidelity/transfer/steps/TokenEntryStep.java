/*
 * Collects the PIN or token that authorizes a transfer, then sends the transfer and shows its
 * outcome. show puts the token layout in the shared container, makes this controller the input
 * listener, fills the confirmation panel, and attaches a watcher. When the field reaches the
 * length the session's auth mode needs, the watcher rebuilds the request, which reads the entered
 * digits, and calls submitTransfer. The enqueued callbacks show a StatusStep, restore the input,
 * hide the panel and clear the transfer fields, except that a 401 opens PasswordStep. setProgress
 * and the callbacks use the views stored by show, so show must run before any submit.
 */
package com.dalravik.fidelity.transfer.steps;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalravik.fidelity.AnalyticsTracker;
import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.screens.TextInputController;
import com.dalravik.fidelity.models.ErrorResponse;
import com.dalravik.fidelity.models.TransferRequest;
import com.dalravik.fidelity.models.TransferResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenEntryStep extends TextInputController implements Screen {
    private Initialize initializer;

    /**
     * Set in show. TransferRequestBuilder also finds this same field by R.id.tokenField in the
     * shared container to read the PIN or token.
     */
    private EditText tokenField;

    private View container;

    /**
     * Confirmation panel in the shared container: show makes it visible, and every reply except a
     * 401, and every network failure, hides it.
     */
    private View confirmationView;

    public TokenEntryStep(Initialize initializer) {
        this.initializer = initializer;
    }

    /**
     * Writes the formatted text as composing text into the current input connection, with the
     * cursor placed after it. String.valueOf gives 1500.0 as "1500.0", not the "1,500.00" used on
     * the confirmation panel.
     */
    private void showAfterTransferMessage(double amount) {
        String stringFormat = initializer.getApplicationContext().getString(R.string.after_transfer_message);
        String message = String.format(stringFormat, String.valueOf(amount));
        initializer.getCurrentInputConnection().setComposingText(message, 1);
    }

    /**
     * true hides the token input and shows the progress view, and false does the reverse;
     * container must already be set by show.
     */
    private void setProgress(boolean state) {
        if (state) {
            container.findViewById(R.id.tokenInputContainer).setVisibility(View.GONE);
            container.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.tokenInputContainer).setVisibility(View.VISIBLE);
            container.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    private void showConfirmation(TransferRequest transferRequest) {
        String confirmMessageFormat = initializer.getString(R.string.transfer_confirmation_text);
        // "%,.2f" groups thousands and keeps two decimals, so in an English locale 1500.5 becomes
        // "1,500.50" before it is put into the confirmation text.
        String confirmationMessage = String.format(confirmMessageFormat, String.format("%,.2f", transferRequest.amount));

        TextView confirmationText = confirmationView.findViewById(R.id.confirmationText);
        confirmationText.setText(confirmationMessage);

        TextView beneficiaryName = confirmationView.findViewById(R.id.beneficiaryName);
        beneficiaryName.setText(transferRequest.beneficiaryName);

        TextView bankDetail = confirmationView.findViewById(R.id.bankDetail);
        // Shown as bank name, a dash, then account number, e.g. "Bank - 0123456789".
        bankDetail.setText(transferRequest.toBankName + " - " + transferRequest.toAccountNo);
    }

    /**
     * Replaces only the headline text of the confirmation panel; the beneficiary and bank lines
     * set by showConfirmation stay as they were.
     */
    private void showInProgress(TransferRequest transferRequest) {
        String confirmMessageFormat = initializer.getString(R.string.transfer_in_progress_text);
        String confirmationMessage = String.format(confirmMessageFormat, String.format("%,.2f", transferRequest.amount));

        TextView confirmationText = confirmationView.findViewById(R.id.confirmationText);
        confirmationText.setText(confirmationMessage);
    }

    private void watchTokenInput() {
        // An earlier payment's watcher (or this screen's, before a login) is taken off the shared
        // field, so a PIN submits once.
        replaceTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Session session = Session.getInstance();
                // a PIN has 4 digits, a token 8
                if(session.isUsePinAuth() && charSequence.length() == 4) {
                    // The request is built from the views, not from charSequence, so the digits
                    // reach it by TransferRequestBuilder reading tokenField again.
                    TransferRequest request = TransferRequestBuilder.buildRequest(initializer);
                    if (request.isValid()) submitTransfer(request);
                } else if(!session.isUsePinAuth() && charSequence.length() == 8){
                    TransferRequest request = TransferRequestBuilder.buildRequest(initializer);
                    if (request.isValid()) submitTransfer(request);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * An invalid request returns here with no change to the screen.
     */
    public void submitTransfer(final TransferRequest transferRequest) {
        if(!transferRequest.isValid()) {
            return;
        }

        setProgress(true);
        // The progress view and in-progress text are shown before the call is queued, so they are
        // visible while it waits.
        showInProgress(transferRequest);

        ApiService service = ServiceFactory.createService();
        Call<TransferResponse> paymentCall = service.initiateTransfer(transferRequest);
        paymentCall.enqueue(new Callback<TransferResponse>() {
            @Override
            public void onFailure(Call<TransferResponse> call, Throwable t) {
                t.printStackTrace();
                String message = container.getContext().getString(R.string.network_error);
                // Status 2 marks a network failure. The response path below uses 0 for success and
                // 1 for a failed transfer.
                new StatusStep(initializer, 2, message).show();
                setProgress(false);
                confirmationView.setVisibility(View.GONE);
                // Input is restored, the panel is hidden and the transfer fields are cleared, just
                // as after a normal reply.
                initializer.clearAllTransfersFields();
            }

            @Override
            public void onResponse(Call<TransferResponse> call, Response<TransferResponse> response) {
                // status stays 0 and message is set on success; the failure branch sets status to
                // 1.
                String message = null;
                int status = 0;

                if(response.isSuccessful()) {
                    TransferResponse transferResponse = response.body();
                    message = container.getContext().getString(R.string.transfer_successful);

                    showAfterTransferMessage(transferRequest.amount);
                    // Clearing the field fires the watcher with length 0, which matches neither 4
                    // nor 8, so nothing is resubmitted.
                    tokenField.setText("");

                    AnalyticsTracker tracker = new AnalyticsTracker(initializer);
                    tracker.trackTransfer(transferRequest, "APPROVED", transferResponse);
                } else { //failed

                    // The entered PIN or token is cleared on every failure, so a retry needs a
                    // fresh entry.
                    tokenField.setText("");

                    // A 401 returns before the StatusStep and cleanup below, so the progress view
                    // and confirmation panel stay as they are. The next show calls
                    // setProgress(false).
                    if(response.code() == 401) {

                        PasswordStep passwordStep = new PasswordStep(initializer);
                        // This screen is stored in initializer.pendingScreen before PasswordStep
                        // is shown.
                        initializer.pendingScreen = TokenEntryStep.this;
                        passwordStep.show();

                        return;
                    } else {
                        // If the error body can't be read, is not JSON or has no error object, message
                        // stays null and falls back to transfer_failed below.
                        try {
                            Gson gson = new Gson();
                            String bodyData = response.errorBody().string();
                            ErrorResponse errorResponse = gson.fromJson(bodyData, ErrorResponse.class);
                            message = errorResponse.getError().getMessage();
                            // The server's message is shown as a toast and also becomes the
                            // StatusStep message.
                            Toast.makeText(tokenField.getContext(), errorResponse.getError().getMessage(), Toast.LENGTH_LONG).show();

                            AnalyticsTracker tracker = new AnalyticsTracker(initializer);
                            // A failure is tracked only when its error body parsed; an unreadable
                            // body skips tracking.
                            tracker.trackTransfer(transferRequest, "FAILED", errorResponse);
                        } catch (IOException | JsonParseException | NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if(message == null) {
                        message = container.getContext().getString(R.string.transfer_failed);
                    }

                    status = 1;
                }

                new StatusStep(initializer, status, message).show();
                setProgress(false);
                confirmationView.setVisibility(View.GONE);
                initializer.clearAllTransfersFields();
            }
        });
    }

    @Override
    public void show() {

        ViewGroup baseContainer = initializer.baseLayout.findViewById(R.id.baseContainer);
        // Only the shared container stays visible in the base layout. Inside it, showChildById
        // returns the token container.
        UiUtils.showOnlyChild(baseContainer, R.id.sharedContainer);

        ViewGroup viewGroup = initializer.getSharedContainer();
        container = UiUtils.showChildById(viewGroup, R.id.tokenContainer);

        tokenField = container.findViewById(R.id.tokenField);

        Session session = Session.getInstance();
        // The hint follows the same session flag that sets the required length: 4 digits for a
        // PIN, 8 for a token.
        tokenField.setHint(
                (session.isUsePinAuth()) ?
                        R.string.pin_field_hint_text : R.string.token_field_hint_text);

        // Initialize sends the keys to getInputField, so tokenField is assigned before this call.
        initializer.setInputListener(this);

        confirmationView = initializer.getSharedContainer().findViewById(R.id.confirmationContainer);
        confirmationView.setVisibility(View.VISIBLE);

        // Built before anything is typed, so its credential fields are empty. It is used here only
        // to fill the confirmation panel.
        TransferRequest transferRequest = TransferRequestBuilder.buildRequest(initializer);
        showConfirmation(transferRequest);

        // Resets the input and progress views, which a 401 left showing progress.
        setProgress(false);

        // The field is cleared and synced before the watcher is attached. A PIN left from an
        // earlier attempt is therefore never read as new input.
        tokenField.setText("");
        syncFromField();
        watchTokenInput();
    }

    @Override
    public EditText getInputField() {
        // null until show has run.
        return tokenField;
    }

    @Override
    public boolean isNumericOnly() {
        // The PIN or token field takes digits only.
        return true;
    }
}
