/*
 * Opens a transfer by letting the user choose a saved beneficiary or a new account. show() first
 * calls reload(), which queues a beneficiary request carrying the session key, user id and
 * transfer type. Meanwhile the spinner holds only the new-account entry; a successful reply
 * replaces that list, and a 401 hands this screen back to the host. Next branches on whether the
 * chosen entry has an account number. A saved beneficiary goes straight to AmountStep with its
 * name shown. The new-account entry goes to AccountNumberStep for intra-bank transfers and to
 * BankStep otherwise.
 */
package com.dalravik.fidelity.transfer.steps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.a.BeneficiaryAdapter;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.BeneficiariesResponse;
import com.dalravik.fidelity.models.Beneficiary;
import com.dalravik.fidelity.models.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeneficiaryStep implements Screen {
  static final String TAG = BeneficiaryStep.class.getSimpleName();
  private View container;
  private Spinner beneficiariesSpinner;
  private Initialize host;
  private AppDatabase database;

  public BeneficiaryStep(Initialize initialize) {
    host = initialize;
    database = AppDatabase.getInstance(host.getApplicationContext());
  }

  private void populateSpinner(List<Beneficiary> beneficiaries) {
    // The first entry lets the user send to an account that is not saved
    if (beneficiaries.size() == 0 ||
            !beneficiaries.get(0).beneficiaryFullName.equalsIgnoreCase(host.getString(R.string.send_to_new_account_text))) {
      // The check keeps the entry from being added twice when the list already starts with it.
      // Only its name is set, so its account number stays null, which Next reads as the
      // new-account choice. The list must accept insertion, e.g. the empty ArrayList from reload()
      // becomes a one-item list.
      beneficiaries.add(0, new Beneficiary() {{
        beneficiaryFullName = host.getString(R.string.send_to_new_account_text);
      }});
    }

    BeneficiaryAdapter adapter =
            new BeneficiaryAdapter(host.getApplicationContext(), android.R.layout.simple_spinner_item,
                    beneficiaries);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    beneficiariesSpinner =
            host.getTransfersContainer()
                    .findViewById(R.id.spinnerBeneficiaries);

    if (beneficiariesSpinner != null) {
      beneficiariesSpinner.setAdapter(adapter);
    }
  }

  private void loadBeneficiaries() {
    ApiService service = ServiceFactory.createService();
    Session session = Session.getInstance();


    String transferType = Session.getInstance().transferType;
    Call<BeneficiariesResponse> call = service.getBeneficiaries(session.getSessionKey(), session.getUserId(),transferType);

    call.enqueue(new Callback<BeneficiariesResponse>() {
      @Override
      public void onFailure(Call<BeneficiariesResponse> call, Throwable t) {
        t.printStackTrace();
        // Retrofit delivers this on the main thread after show() has returned, so container is
        // already set.
        Context context = container.getContext();
        Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onResponse(Call<BeneficiariesResponse> call, Response<BeneficiariesResponse> response) {
        if (response.isSuccessful()) {
          List<Beneficiary> beneficiaries = response.body().getBeneficiaries();
          populateSpinner(beneficiaries);
        } else if (response.code() == 401) {
          // Session expired: ask for the password, then come back here
          host.showView(BeneficiaryStep.this);
        }
      }
    });

  }

  @Override
  public void show() {
    // Runs before the views are wired; the placeholder list it installs is replaced when the reply
    // arrives.
    reload();

    // Shown again after a login, the transfers container must come back in front.
    UiUtils.showOnlyChild(host.baseLayout.findViewById(R.id.baseContainer), R.id.transfersContainer);
    ViewGroup container = host.getTransfersContainer();
    this.container = UiUtils.showChildById(container, R.id.beneficiaryContainer);
    // Fails fast when the transfers layout lacks this child view.
    if (this.container == null) {
      throw new NullPointerException("Beneficiary layout is not initialized yet");
    }
    host.setupHomeIconClick(this.container);
    beneficiariesSpinner =
            host.getTransfersContainer().findViewById(R.id.spinnerBeneficiaries);
    ImageButton btnNext = this.container.findViewById(R.id.btnNext);
    View btnPrevious = this.container.findViewById(R.id.btnPrevious);

    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Set before either branch so a later step's Previous returns here.
        host.primaryScreen = BeneficiaryStep.this;
        Beneficiary beneficiary = (Beneficiary) beneficiariesSpinner.getSelectedItem();
        // A null account number marks the new-account entry added by populateSpinner().
        if (beneficiary.beneficiaryAccountNumber == null) {
          if(Session.getInstance().transferType.equalsIgnoreCase("intratransfer")) {
            AccountNumberStep step = new AccountNumberStep(host);
            step.show();
          } else {
            BankStep step = new BankStep(host);
            step.show();
          }
        } else {
          AmountStep step = new AmountStep(host);
          step.show();
          // show() must come before these calls, since it binds the name view they use.
          step.showCustomerName(beneficiary.beneficiaryFullName);
          step.setNameVisible(true);
        }
      }
    });

    btnPrevious.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Previous always goes back to the transfer type choice, not to primaryScreen.
        TransferTypeStep step = new TransferTypeStep(host);
        step.show();
      }
    });
  }

  public void reload() {
    loadBeneficiaries();
    // Queued reply callbacks cannot run before this main-thread call finishes, so the network list
    // is always applied after the placeholder.
    populateSpinner(new ArrayList<Beneficiary>());
  }
}
