/*
 * Lets the user pick a funding account and then asks the server to validate a bill payment before
 * moving on to token or PIN confirmation. show() reveals the account container, finds the two
 * buttons, wires their listeners and calls refresh(), which loads the user's accounts and fills
 * the spinner. Pressing next builds a request from the host and the payment item and sends it for
 * validation. On success it stores the server's PIN flag in the session and opens
 * TokenConfirmScreen. On refusal it reopens the payment detail form with the server's message on
 * the customer reference field. A 401 on either call hands this screen back to host.showView.
 */
package com.dalravik.fidelity.bills;

import android.view.View;
import android.widget.EditText;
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
import com.dalravik.fidelity.models.Account;
import com.dalravik.fidelity.models.AccountsResponse;
import com.dalravik.fidelity.models.BillPaymentRequest;
import com.dalravik.fidelity.models.ErrorResponse;
import com.dalravik.fidelity.models.PaymentItem;
import com.dalravik.fidelity.models.ValidateBillPaymentResponse;
import com.dalravik.fidelity.models.database.AppDatabase;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.common.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSelectScreen
        implements Screen {

    /**
     * Both buttons are looked up in show(). They stay null before that, and bindButtons skips any
     * button that is null.
     */
    private ImageButton nextButton;
    private ImageButton prevButton;
    /**
     * Set only when an accounts response arrives in showAccounts. Until then the next listener's
     * null check makes a tap do nothing.
     */
    private Spinner accountSpinner;
    /**
     * Assigned in show(). setLoading reads the loader from it, so setLoading must not run before
     * show().
     */
    private View container;
    private PaymentItem paymentItem;
    private AppDatabase database;
    static final String TAG = AccountSelectScreen.class.getSimpleName();
    private Initialize host;

    public AccountSelectScreen(Initialize host, PaymentItem paymentItem) {
        this.host = host;
        database = AppDatabase.getInstance(this.host.getApplicationContext());
        this.paymentItem = paymentItem;
    }

    private void showToast(String message) {
        Toast.makeText(host.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * While loading, both buttons are disabled. This stops a second validation or a back
     * navigation from starting while a request is in flight. Both buttons are enabled again when
     * loading is false.
     */
    private void setLoading(boolean loading) {

        GifImageView progressView = container.findViewById(R.id.progressLoaderIcon);
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
        } else {
            progressView.setVisibility(View.GONE);
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
        }
    }

    /**
     * A new adapter is built on every call, so a refresh replaces the whole spinner list. If the
     * list is empty, the spinner has no selected item and next stays inert.
     */
    public void showAccounts(List<Account> accountList) {

        AccountAdapter adapter = new AccountAdapter(
                host.getApplicationContext(),
                android.R.layout.simple_spinner_item,
                accountList
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner is found through the host's shared container rather than the field
        // container, so this method works even if it is called before show().
        accountSpinner = host.getSharedContainer().findViewById(R.id.selectFromAccountSpinner);
        accountSpinner.setAdapter(adapter);
    }

    @Override
    public void show() {
        // First the base container is narrowed to the shared container. Then, inside it, only the
        // account container is shown. container must be that view because the buttons and the
        // loader are looked up from it.
        UiUtils.showOnlyChild(host.baseLayout.findViewById(R.id.baseContainer), R.id.sharedContainer);
        container = UiUtils.showChildById(host.getSharedContainer(), R.id.selectFromAccountContainer);

        host.setupHomeIconClick(container);

        nextButton = container.findViewById(R.id.btnNext);
        prevButton = container.findViewById(R.id.btnPrevious);

        // Listeners are attached before the accounts request starts. A next tap during that fetch
        // is ignored by the spinner check.
        bindButtons();
        refresh();
    }

    public void bindButtons() {
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountSpinner != null && accountSpinner.getSelectedItem() != null) {
                        setLoading(true);

                        // The request is final so the callbacks can use it to refill the customer
                        // field. It is built from the host and paymentItem only; the spinner is
                        // just the gate.
                        final BillPaymentRequest request = BillPaymentFactory.buildRequest(host, paymentItem);
                        ApiService apiService = ServiceFactory.createService();

                        Call<ValidateBillPaymentResponse> call = apiService.validateBillPayment(request);

                        call.enqueue(new Callback<ValidateBillPaymentResponse>() {

                            @Override
                            public void onResponse(
                                    Call<ValidateBillPaymentResponse> call,
                                    Response<ValidateBillPaymentResponse> response
                            ) {

                                // A successful body is passed on whole. TokenConfirmScreen adds
                                // its chargedFee and fullName to the request.
                                if (response.isSuccessful()) {
                                    ValidateBillPaymentResponse validateResponse = response.body();

                                    // The server's usePinAuth flag is stored in the session.
                                    // TokenConfirmScreen reads it to ask for a 4-digit PIN
                                    // instead of an 8-character token.
                                    Session.getInstance().setUsePinAuth(validateResponse.usePinAuth);

                                    Screen screen = new TokenConfirmScreen(host, request, validateResponse);

                                    screen.show();

                                } else {

                                    // On 401 the screen is shown again through the host after
                                    // a login and returns early, so loading ends first.
                                    if (response.code() == 401) {
                                        setLoading(false);
                                        host.showView(AccountSelectScreen.this);
                                        return;
                                    }


                                    // The error body is parsed as an ErrorResponse. Its message is
                                    // toasted and also set as the error on the customer reference
                                    // field. If the body can't be read, is not JSON or has no error
                                    // object, a generic network message is shown instead.
                                    try {
                                        ErrorResponse errorResponse = new Gson()
                                                .fromJson(
                                                        response.errorBody().string(),
                                                        ErrorResponse.class
                                                );

                                        String message = errorResponse.getError().getMessage();
                                        showToast(message);

                                        // The detail form is shown again before customerRefField
                                        // is looked up, so the message lands on the field that the
                                        // user returns to.
                                        new PaymentDetailFragment(host, paymentItem).show();
                                        EditText customerField = host.getBillsContainer().findViewById(R.id.customerRefField);
                                        customerField.setText(request.customerId);
                                        customerField.setError(message);

                                    } catch (IOException | JsonParseException | NullPointerException e) {
                                        e.printStackTrace();
                                        showToast(host.getString(R.string.network_error));
                                    }
                                }

                                // This runs after both the success and the error branch. Only the
                                // 401 branch returns early and ends loading itself.
                                setLoading(false);
                            }

                            @Override
                            public void onFailure(Call<ValidateBillPaymentResponse> call, Throwable t) {
                                // A transport failure only re-enables the buttons. Unlike
                                // fetchAccounts, no toast is shown here.
                                t.printStackTrace();
                                setLoading(false);
                            }
                        });

                    }
                }
            });
        }

        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PaymentDetailFragment(host, paymentItem).show();
                }
            });
        }
    }

    public void refresh() {
        fetchAccounts();
    }

    /**
     * The accounts are fetched fresh with the session key and user id on every call, and the
     * result is not kept anywhere but the spinner.
     */
    public void fetchAccounts() {

        ApiService apiService = ServiceFactory.createService();
        Session session = Session.getInstance();

        Call<AccountsResponse> call = apiService.getAccounts(
                session.getSessionKey(),
                session.getUserId()
        );

        call.enqueue(new Callback<AccountsResponse>() {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {

                if (response.isSuccessful()) {

                    // The body is read without a null check once isSuccessful is true.
                    List<Account> accountList = response.body().getAccounts();

                    // A null account list leaves the spinner as it was.
                    if (accountList != null) {

                        // The list is split by the two filters. Each part then passes through
                        // filterActive, and the savings group is added before the current group.
                        // For example, [current, savings, savings] ends up with both savings
                        // entries first, if they pass filterActive.
                        List<Account> savingsAccountList = Account.filterSavings(accountList);
                        List<Account> currentAccountList = Account.filterCurrent(accountList);
                        List<Account> filteredAccountList = new ArrayList<>();

                        filteredAccountList.addAll(Account.filterActive(savingsAccountList));
                        filteredAccountList.addAll(Account.filterActive(currentAccountList));

                        showAccounts(filteredAccountList);
                    }

                } else if (response.code() == 401) {
                    // On 401 the host is asked to show this screen again, the same as the
                    // validation path does.
                    host.showView(AccountSelectScreen.this);
                }
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable t) {
                t.printStackTrace();
                // A transport failure only shows a toast. The spinner keeps whatever it showed
                // before.
                showToast(host.getString(R.string.network_error));
            }
        });
    }
}
