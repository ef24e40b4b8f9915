/*
 * Collects a beneficiary account number and checks it with a name enquiry before the transfer
 * continues. Next requires exactly ten characters and picks the target bank: the core bank for
 * intra-bank transfers, otherwise the item chosen in BankStep's spinner. The enquiry runs off the
 * main thread while a loader replaces the form. When the reply carries a name, this screen is
 * recorded as primaryScreen and SaveBeneficiaryStep opens; otherwise the error is put on the
 * field.
 */
package com.dalravik.fidelity.transfer.steps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.screens.TextInputController;
import com.dalravik.fidelity.models.Bank;
import com.dalravik.fidelity.models.NameEnquiryResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import pl.droidsonroids.gif.GifImageView;

public class AccountNumberStep extends TextInputController implements Screen {
  private Initialize host;
  private View layout;
  /**
   * Handle to the most recent enquiry; each Next click with a ten-character number replaces it.
   */
  Disposable nameEnquiry;

  public AccountNumberStep(Initialize host) {
    this.host = host;
  }

  /**
   * Swaps the form for the animated loader and back; it searches the current layout, so show()
   * must have run first.
   */
  private void setLoading(boolean loading) {
    final LinearLayout mainContent = layout.findViewById(R.id.mainContent);
    final GifImageView progressIcon = layout.findViewById(R.id.progressLoaderIcon);
    if (loading) {
      progressIcon.setVisibility(View.VISIBLE);
      mainContent.setVisibility(View.GONE);
    } else {
      progressIcon.setVisibility(View.GONE);
      mainContent.setVisibility(View.VISIBLE);
    }
  }

  private void setupButtons() {
    final View btnNext = layout.findViewById(R.id.btnNext);
    final View btnPrevious = layout.findViewById(R.id.btnPrevious);

    if (btnNext != null) {
      btnNext.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final String accountNumber = getInputField().getText().toString();
          // Only the length is checked here, e.g. a nine-character entry such as "012345678" takes
          // the error branch; digit-only entry comes from isNumericOnly().
          if (accountNumber.length() == 10) {
            Bank bank;
            // Intra-bank transfers always target the core bank
            if (Session.getInstance().transferType.equalsIgnoreCase("intratransfer")) {
              bank = Bank.createCoreBank();
            } else {
              // The spinner lives in the shared transfers container, so the choice made on the
              // bank screen is still selected here.
              Spinner bankSpinner =
                  host.getTransfersContainer().findViewById(R.id.selectBankSpinner);
              bank = (Bank) bankSpinner.getSelectedItem();
            }

            // With no bank selected the click does nothing and the loader is never shown.
            if (bank != null) {
              setLoading(true);
              Single<NameEnquiryResponse> enquiryResponseSingle =
                  requestNameEnquiry(accountNumber, bank.bankNumericCode);
              nameEnquiry =
                  enquiryResponseSingle.subscribeWith(new DisposableSingleObserver<NameEnquiryResponse>() {
                    @Override
                    public void onSuccess(NameEnquiryResponse response) {
                      setLoading(false);
                      if (response.fullName != null) {
                        // Recorded before moving on so that a later step's Previous button can
                        // come back to this screen.
                        host.primaryScreen = AccountNumberStep.this;
                        Session.getInstance().newBeneficiary = true;
                        new SaveBeneficiaryStep(host, response).show();
                      } else {
                        // A reply without a name is reported as account not found, which is kept
                        // apart from a failed request in onError below.
                        getInputField()
                            .setError(host.getString(R.string.account_info_not_found));
                      }
                    }

                    @Override
                    public void onError(Throwable e) {
                      setLoading(false);
                      getInputField().setError("Account could not be retrieved");
                    }
                  });
            }
          } else {
            setLoading(false);
            getInputField().setError("10 digits required");
            Toast.makeText(btnNext.getContext(),"Account number should be 10 digits", Toast.LENGTH_LONG).show();
          }
        }
      });
    }

    if (btnPrevious != null) {
      btnPrevious.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A null primaryScreen leaves the button inert.
          if (host.primaryScreen != null) {
            host.primaryScreen.show();
          }
        }
      });
    }
  }


  /**
   * Subscribes on the io scheduler and delivers on the Android main thread, so the observer in
   * setupButtons() can touch views directly; each call builds a fresh service from ServiceFactory.
   */
  public Single<NameEnquiryResponse> requestNameEnquiry(String account, String bankCode) {
    ApiService service = ServiceFactory.createService();
    return service.nameEnquiry(bankCode, account)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public void show() {
    ViewGroup container = host.getTransfersContainer();
    // layout must be assigned before setupButtons() and getInputField(), which both search it.
    layout = UiUtils.showChildById(container, R.id.accountNumberContainer);
    host.setupHomeIconClick(layout);
    // Registers this screen as the host's input listener, which is answered by getInputField() and
    // isNumericOnly().
    host.setInputListener(this);
    setupButtons();
  }

  @Override
  public EditText getInputField() {
    return layout.findViewById(R.id.accountNumber);
  }

  @Override
  public boolean isNumericOnly() {
    return true;
  }
}
