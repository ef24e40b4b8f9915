/*
 * A form for one payment item that collects a customer reference and, unless the item's amount is
 * fixed, an amount. show() brings up the payment detail container and registers this screen as the
 * host's input listener. It then sets the hint and description, configures the amount views, and
 * attaches text watchers and button handlers. Next validates both fields and opens
 * AccountSelectScreen. Previous returns to AirtimeScreen or PaymentItemsScreen, depending on
 * Session.billPaymentType. focusedField is whichever field last gained or lost focus, and
 * getInputField hands it to the host's input handling.
 */
package com.dalravik.fidelity.bills;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.screens.TextInputController;
import com.dalravik.fidelity.models.PaymentItem;

public class PaymentDetailFragment extends TextInputController implements Screen {

    private Initialize host;
    private static final String TAG = PaymentDetailFragment.class.getSimpleName();
    private PaymentItem item;
    private EditText customerRefField;
    private EditText amountField;
    private TextView amountText;
    private View nextButton;
    private View previousButton;
    /**
     * Starts as customerRefField in show(). The shared focus listener updates it.
     */
    private EditText focusedField;

    public PaymentDetailFragment(Initialize host, PaymentItem item) {
        this.host = host;
        this.item = item;
    }

    private void setupButtons() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && stops at the first failure, so when the reference is empty the amount is
                // not checked and gets no error.
                if (validateConsumerId() && validateAmount()) {
                    new AccountSelectScreen(host, item).show();
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "BILLPAYMENT" is set by CategoriesFragment.show(). The comparison ignores case,
                // so "recharge" also goes to AirtimeScreen.
                String section = Session.getInstance().billPaymentType;
                if (section.equalsIgnoreCase("RECHARGE"))
                    new AirtimeScreen(host, false).show();
                else
                    new PaymentItemsScreen(host, item.biller).show();
            }
        });
    }

    private void setupAmount() {
        // For a fixed amount, the editable field is hidden but still filled with the item's
        // amount, and a formatted label is shown in its place. Otherwise the field is cleared and
        // enabled and the label is hidden, so each show() starts blank.
        if (item.isAmountFixed()) {
            amountField.setVisibility(View.GONE);
            amountField.setText(String.valueOf(item.getAmountInNaira()));
            String currencySymbol = item.currencySymbol;
            String nairaSymbol = host.getString(R.string.naira_currency_symbol);
            // The item's own currency symbol and the currency string resource are both passed to
            // UiUtils.formatCurrency.
            String currencyString = UiUtils.formatCurrency(item.getAmountInNaira(), currencySymbol, nairaSymbol);

            amountText.setText(currencyString);
            amountText.setVisibility(View.VISIBLE);
        } else {
            amountField.setVisibility(View.VISIBLE);
            amountField.setText("");
            amountField.setEnabled(true);
            amountText.setVisibility(View.GONE);
            amountText.setText("");
        }
    }

    /**
     * Fixed amounts always pass. An empty field or one that is no number ("." or "-") is rejected
     * before parsing, and `!(x > 0)` rejects "0"; "0.01" passes.
     */
    private boolean validateAmount() {
        boolean valid = true;

        if (!this.item.isAmountFixed()) {
            String amount = amountField.getText().toString();
            if (!amount.matches(UiUtils.AMOUNT_PATTERN) || !(Double.parseDouble(amount) > 0)) {
                valid = false;
                amountField.setError("Invalid Amount");
            }
        }

        return valid;
    }

    /**
     * The only check is that the field is not empty. Any non-empty text passes.
     */
    private boolean validateConsumerId() {
        boolean valid = true;

        String consumerId = customerRefField.getText().toString();
        if (consumerId.isEmpty()) {
            valid = false;
            showConsumerIdError();
        }

        return valid;
    }

    private void showConsumerIdError() {
        // The message is built from item.consumerIdField, while the field's hint comes from
        // item.biller.customerfield1.
        customerRefField.setError("Invalid " + item.consumerIdField);
    }

    /**
     * Both watchers clear the field's error on any edit, so a validation message disappears as
     * soon as the user types.
     */
    private void setupTextWatchers() {
        customerRefField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customerRefField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amountField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void show() {
        ViewGroup container = this.host.baseLayout.findViewById(R.id.baseContainer);
        UiUtils.showOnlyChild(container, R.id.billsContainer);
        container = this.host.getBillsContainer();
        View detailView = UiUtils.showChildById(container, R.id.paymentDetailContainer);

        // Makes this screen the host's input listener, so the host can reach getInputField and
        // isNumericOnly.
        this.host.setInputListener(this);

        customerRefField = detailView.findViewById(R.id.customerRefField);
        focusedField = customerRefField;

        customerRefField.setHint(this.item.biller.customerfield1);
        amountField = detailView.findViewById(R.id.payAmountField);
        amountText = detailView.findViewById(R.id.amountText);
        nextButton = detailView.findViewById(R.id.btnNext);
        previousButton = detailView.findViewById(R.id.btnPrevious);

        TextView tv = detailView.findViewById(R.id.description);
        tv.setText(this.item.name);
        // hasFocus is ignored, so the listener runs both when a field gains focus and when it
        // loses it. Each time it stores that view and calls syncFromField.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusedField = (EditText) v;
                syncFromField();
            }
        };

        // The reference field and its error are reset on each show(), so values from an earlier
        // item are not carried over.
        customerRefField.setText("");
        customerRefField.setError(null);
        customerRefField.setOnFocusChangeListener(listener);
        setupAmount();
        amountField.setOnFocusChangeListener(listener);
        setupTextWatchers();
        setupButtons();
    }

    @Override
    public EditText getInputField() {
        // Returns the field most recently passed to the focus listener, or customerRefField if
        // neither has changed focus yet.
        return focusedField;
    }

    @Override
    public boolean isNumericOnly() {
        // Always true, for both fields, including the customer reference.
        return true;
    }
}
