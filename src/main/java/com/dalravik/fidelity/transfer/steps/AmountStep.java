/*
 * Takes the transfer amount and a narration and shows the beneficiary's name. On a valid amount it
 * records itself as primaryScreen and opens TransferSourceStep. show() brings the transfers
 * container to the front, binds the views and tracks which of the two fields has focus.
 * getInputField() and isNumericOnly() answer from that tracked state, so only the amount field is
 * reported as numeric. showCustomerName() and setNameVisible() use a view bound in show(), so
 * callers must call show() first.
 */
package com.dalravik.fidelity.transfer.steps;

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

public class AmountStep extends TextInputController implements Screen {
  private View root;
  private Initialize host;
  private EditText amountField;
  private EditText narrationField;
  private EditText focusedField;
  /**
   * Used divided by 1000 in integer arithmetic: 20000 / 1000 gives a threshold of 20.
   */
  private int minimumAmount;
  private boolean amountFocused;
  private TextView customerNameView;

  public AmountStep(Initialize initialize) {
    host = initialize;
    minimumAmount = Integer.parseInt("20000");
  }

  private void setupButtons() {
    final View btnNext = root.findViewById(R.id.btnNext);
    final View btnPrevious = root.findViewById(R.id.btnPrevious);

    if (btnNext != null) {
      btnNext.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String amount = amountField.getText().toString();
          // An empty field, or one that is no number (a lone "."), is rejected before parsing.
          // Whole and fractional amounts are both accepted.
          if (amount.matches(UiUtils.AMOUNT_PATTERN) && Double.valueOf(amount) >= minimumAmount/1000) {
            host.primaryScreen = AmountStep.this;
            new TransferSourceStep(host).show();
          } else {
            amountField.setError(amountField.getContext()
                    .getResources()
                    .getString(R.string.transfer_amount_error));
          }
        }
      });
    }

    if (btnPrevious != null) {
      btnPrevious.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (host.primaryScreen != null) {
            host.primaryScreen.show();
          }
        }
      });
    }
  }

  private void selectAmountField() {
    // Default target before any focus change, so input goes to the amount first.
    focusedField = amountField;
    amountFocused = true;
  }

  public void showCustomerName(String customerName) {
    customerNameView.setText(customerName);
    // Also stored in the session, so the name outlives this screen.
    Session.getInstance().setCustomerName(customerName);
  }

  public void setNameVisible(boolean visible) {
    if (visible) {
      customerNameView.setVisibility(View.VISIBLE);
    } else {
      customerNameView.setVisibility(View.GONE);
    }
  }

  @Override
  public void show() {
    ViewGroup rootContainer = host.baseLayout.findViewById(R.id.baseContainer);
    UiUtils.showOnlyChild(rootContainer, R.id.transfersContainer);

    ViewGroup container = host.getTransfersContainer();
    root = UiUtils.showChildById(container, R.id.amountContainer);
    host.setupHomeIconClick(root);
    amountField = root.findViewById(R.id.amountField);
    narrationField = root.findViewById(R.id.narrationField);
    customerNameView = root.findViewById(R.id.textViewCustomerName);
    selectAmountField();
    // Track which field receives keyboard input; only the amount is numeric
    View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // Runs both on gaining and on losing focus, so the tracked field is whichever view fired
        // last.
        focusedField = (EditText) view;
        amountFocused = focusedField.getId() == R.id.amountField;
        syncFromField();
      }
    };
    amountField.setOnFocusChangeListener(changeListener);
    narrationField.setOnFocusChangeListener(changeListener);
    setupButtons();
    host.setInputListener(this);
  }

  @Override
  public EditText getInputField() {
    return focusedField;
  }

  @Override
  public boolean isNumericOnly() {
    return amountFocused;
  }
}
