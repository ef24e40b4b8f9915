/*
 * Lets the user pick the destination bank and then opens AccountNumberStep. show() reveals the
 * bank view, wires its buttons and calls loadBanks(). That method reads the cached list from the
 * local database and calls fetchBanks() when it finds none. A network result fills the spinner and
 * is written back to the cache through saveBanks(). Both read subscriptions are added to the
 * host's disposables.
 */
package com.dalravik.fidelity.transfer.steps;

import android.arch.persistence.room.EmptyResultSetException;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.a.BankAdapter;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.Bank;
import com.dalravik.fidelity.models.Institution;
import com.dalravik.fidelity.models.database.AppDatabase;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class BankStep implements Screen {
  static final String TAG = BankStep.class.getSimpleName();
  private Initialize host;
  /**
   * Set by populateSpinner(); while it is null, Next does nothing.
   */
  private Spinner bankSpinner;
  private AppDatabase database;
  private View root;


  public BankStep(Initialize initialize) {
    host = initialize;
    database = AppDatabase.getInstance(host.getApplicationContext());
  }

  /**
   * A null message keeps the text already in the view and only makes it visible in red.
   */
  private void showError(String message) {
    TextView errorContainer = root.findViewById(R.id.banksError);
    errorContainer.setTextColor(Color.RED);
    errorContainer.setVisibility(View.VISIBLE);
    if (message != null) {
      errorContainer.setText(message);
    }
  }

  // Caches the banks in the local database
  public void saveBanks(final List<Bank> banks) {
    // The insert runs on the io scheduler; a placeholder object is returned because an RxJava 2
    // Single may not emit null.
    Single.fromCallable(new Callable<Object>() {
      @Override
      public Object call()  throws  Exception {
        database.getBankDao()
                .insert(banks);
        return new Object();
      }
    })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
  }

  @Override
  public void show() {
    root = UiUtils.showChildById(host.getTransfersContainer(), R.id.selectBankContainer);
    host.setupHomeIconClick(root);
    setupButtons();
    loadBanks();
  }

  public void setupButtons() {
    ImageButton btnNext = root.findViewById(R.id.btnNext);
    ImageButton btnPrevious = root.findViewById(R.id.btnPrevious);
    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Next is inert until the spinner has been populated and has a selection.
        if (bankSpinner != null) {
          Bank selectedBank = (Bank) bankSpinner.getSelectedItem();
          if (selectedBank != null) {
            // The core bank cannot be the target of an inter-bank transfer
            if(Session.getInstance().transferType.equalsIgnoreCase("intertransfer") && selectedBank.bankNumericCode.equalsIgnoreCase("000007")) {
              showError("Invalid Bank! This is inter bank transfer, select other banks.");
            } else {
              AccountNumberStep step = new AccountNumberStep(host);
              step.show();
            }
          }
        }
      }
    });

    btnPrevious.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // BeneficiaryStep sets primaryScreen to itself before opening this screen, so Previous
        // returns there.
        host.primaryScreen.show();
      }
    });
  }

  public void populateSpinner(List<Bank> banks) {
    BankAdapter adapter =
        new BankAdapter(host.getApplicationContext(), android.R.layout.simple_spinner_item, banks);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // Looked up in the transfers container rather than root; AccountNumberStep reads the same
    // spinner later.
    bankSpinner =
        host.getTransfersContainer().findViewById(R.id.selectBankSpinner);
    if (bankSpinner != null) {
      bankSpinner.setAdapter(adapter);
    }
  }

  // Uses the cached banks and falls back to the network when none are stored
  public void loadBanks() {
    Disposable disposable =
        database.getBankDao().loadAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<List<Bank>>() {
              @Override
              public void onSuccess(List<Bank> result) {
                // An empty cache triggers a network fetch instead of leaving the spinner empty.
                if (result.size() == 0) {
                  fetchBanks();
                } else {
                  populateSpinner(result);
                }
              }

              @Override
              public void onError(Throwable e) {
                // Only this exception falls back to the network; any other error leaves the
                // spinner as it was.
                if (e instanceof EmptyResultSetException) {
                  fetchBanks();
                }
              }
            });
    host.disposables.add(disposable);
  }

  public void fetchBanks() {
    Disposable disposable =
        ServiceFactory.createService().getInstitutions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<Institution>() {
              @Override
              public void onSuccess(Institution institution) {
                List<Bank> banks = institution.banks;
                // The spinner is filled before caching, so the user does not wait on the database
                // write.
                populateSpinner(banks);
                saveBanks(banks);
              }

              @Override
              public void onError(Throwable e) {
                // A refused request or no connection leaves no banks to choose: say so.
                showError(host.getString(R.string.network_error));
              }
            });
    host.disposables.add(disposable);
  }
}
