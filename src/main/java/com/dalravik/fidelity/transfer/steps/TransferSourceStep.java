/*
 * Lets the user pick the account to pay from and checks the transfer with the server before the
 * PIN or token step. show puts the account layout in the shared container, binds the Next and
 * Previous buttons, and fetches accounts, which fill fromAccountSpinner. Next builds a request and
 * calls validateTransfer. On success it records in the Session whether a PIN or a token is needed
 * and opens TokenEntryStep. Errors show a toast, and a 401 passes this screen to
 * initializer.showView. setLoading disables both buttons while validation runs.
 */
package com.dalravik.fidelity.transfer.steps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.a.AccountAdapter;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.Account;
import com.dalravik.fidelity.models.AccountsResponse;
import com.dalravik.fidelity.models.ErrorResponse;
import com.dalravik.fidelity.models.TransferRequest;
import com.dalravik.fidelity.models.ValidateTransferResponse;
import com.dalravik.fidelity.models.database.AppDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferSourceStep implements Screen {
    static final String tag = TransferSourceStep.class.getSimpleName();
    private Initialize initializer;
    private Spinner fromAccountSpinner;

    private ImageButton nextButton;
    private ImageButton previousButton;

    private View rootView;

    private AppDatabase database;

    public TransferSourceStep(Initialize initializer) {
        this.initializer = initializer;
        database = AppDatabase.getInstance(this.initializer.getApplicationContext());
    }

    /**
     * Toasts use the application context and the long duration.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(initializer.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * rootView and both buttons must already be set by show.
     */
    private void setLoading(boolean loading) {
        GifImageView loader = rootView.findViewById(R.id.progressLoaderIcon);
        if(loading) {
            loader.setVisibility(View.VISIBLE);

            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        } else {
            loader.setVisibility(View.GONE);

            nextButton.setEnabled(true);
            previousButton.setEnabled(true);
        }
    }

    public void showAccounts(List<Account> accounts) {
        AccountAdapter accountAdapter = new AccountAdapter(
                initializer.getApplicationContext(),
                android.R.layout.simple_spinner_item,
                accounts);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // If the shared container has no such spinner, no adapter is set. fromAccountSpinner then
        // stays null and Next does nothing.
        fromAccountSpinner = initializer.getSharedContainer().findViewById(R.id.selectFromAccountSpinner);
        if(fromAccountSpinner != null) {
            fromAccountSpinner.setAdapter(accountAdapter);
        }
    }

    @Override
    public void show() {
        ViewGroup baseContainer = initializer.baseLayout.findViewById(R.id.baseContainer);
        UiUtils.showOnlyChild(baseContainer, R.id.sharedContainer);

        ViewGroup viewGroup = initializer.getSharedContainer();
        rootView = UiUtils.showChildById(viewGroup, R.id.selectFromAccountContainer);

        initializer.setupHomeIconClick(rootView);

        // The buttons are found before bindButtons uses them, and accounts are fetched last.
        nextButton = rootView.findViewById(R.id.btnNext);
        previousButton = rootView.findViewById(R.id.btnPrevious);

        bindButtons();
        refresh();
    }

    public void bindButtons() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no accounts loaded yet, or none selected, a tap is ignored and no loading
                // state starts.
                if(fromAccountSpinner == null || (fromAccountSpinner.getSelectedItem() == null)) {
                    return;
                }

                setLoading(true);

                // TokenEntryStep rebuilds the request later with the entered PIN or token.
                TransferRequest request = TransferRequestBuilder.buildRequest(initializer);

                ApiService service = ServiceFactory.createService();
                Call<ValidateTransferResponse> validationCall = service.validateTransfer(request);
                validationCall.enqueue(new Callback<ValidateTransferResponse>() {
                    @Override
                    public void onFailure(Call<ValidateTransferResponse> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure only ends loading; no message is shown.
                        setLoading(false);
                    }

                    @Override
                    public void onResponse(Call<ValidateTransferResponse> call, Response<ValidateTransferResponse> response) {
                        if(response.isSuccessful()) {
                            ValidateTransferResponse validateTransferResponse = response.body();
                            Session session = Session.getInstance();
                            // TokenEntryStep reads this flag for its hint and for the required
                            // length, 4 for a PIN or 8 for a token.
                            session.setUsePinAuth(validateTransferResponse.isUsePinAuth());

                            TokenEntryStep nextStep = new TokenEntryStep(initializer);
                            // No return follows, so setLoading(false) below still runs after the
                            // next screen is shown.
                            nextStep.show();

                        } else {
                            //handling error
                            if(response.code() == 401) {
                                // A 401 hands this screen back to the initializer, which shows it
                                // again after a login, so loading ends first.
                                setLoading(false);
                                initializer.showView(TransferSourceStep.this);
                                return;
                            } else {
                                try {
                                    // The error body is parsed as ErrorResponse JSON and its
                                    // message is toasted. If the body can't be read, is not JSON or
                                    // has no error object, the generic network error text is shown
                                    // instead.
                                    Gson gson = new Gson();
                                    String bodyData = response.errorBody().string();
                                    ErrorResponse errorResponse = gson.fromJson(bodyData, ErrorResponse.class);
                                    showToast(errorResponse.getError().getMessage());
                                } catch (IOException | JsonParseException | NullPointerException ex) {
                                    ex.printStackTrace();
                                    showToast(initializer.getString(R.string.network_error));
                                }
                            }
                        }

                        // Reached after success and after non-401 errors; a 401 has already ended
                        // loading and returned.
                        setLoading(false);
                    }
                });
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to AmountStep without cancelling any validation call still queued.
                new AmountStep(initializer).show();
            }
        });
    }

    public void refresh() {
        fetchAccounts();
    }

    public void fetchAccounts() {
        ApiService service = ServiceFactory.createService();
        Session session = Session.getInstance();

        // Accounts are requested with the session key and user id from the Session singleton.
        Call<AccountsResponse> accountsCall = service.getAccounts(session.getSessionKey(), session.getUserId());
        accountsCall.enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                // A network failure is logged and told, and the spinner keeps any adapter it
                // already had.
                t.printStackTrace();
                showToast(initializer.getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                if(response.isSuccessful()) {
                    AccountsResponse accountsResponse = response.body();
                    List<Account> accounts = accountsResponse.getAccounts();

                    // A null list leaves the spinner as it was.
                    if(accounts != null) {
                        List<Account> savingsAccounts = Account.filterSavings(accounts);
                        List<Account> currentAccounts = Account.filterCurrent(accounts);

                        // Savings accounts come before current accounts, each group passed through
                        // Account.filterActive, and the resulting list order is the spinner order.
                        List<Account> filteredAccounts = new ArrayList<>();
                        filteredAccounts.addAll(Account.filterActive(savingsAccounts));
                        filteredAccounts.addAll(Account.filterActive(currentAccounts));

                        showAccounts(filteredAccounts);
                    }

                } else {
                    // A 401 passes this screen to initializer.showView, and any other error status
                    // is ignored without a message.
                    if(response.code() == 401) {
                        initializer.showView(TransferSourceStep.this);
                    }
                }
            }
        });
    }
}
