/*
 * Lists the billers of one fixed category fetched from the API, saves each fetched list to the
 * local database, and opens a payment items screen for the biller the user taps. show() selects
 * the bills panel, wires the recycler and close button, starts the request and puts the adapter
 * into LOADING. Each state the adapter reports comes back through StateHandler.onStateChanged,
 * which hides every panel in onBeforeStateChange before onNormal, onError, onEmpty or onLoading
 * shows the matching one. The constructor also writes the session's bill payment type, which
 * BillPaymentFactory later copies into each payment request.
 */
package com.dalravik.fidelity.bills;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.ItemListener;
import com.dalravik.fidelity.common.StateHandler;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.common.ViewState;
import com.dalravik.fidelity.screens.HomeScreen;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.Biller;
import com.dalravik.fidelity.models.BillersResponse;
import com.dalravik.fidelity.models.database.AppDatabase;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AirtimeScreen extends StateHandler implements ItemListener, Screen {
    static final String TAG = AirtimeScreen.class.getSimpleName();

    private Initialize host;
    /**
     * Passed to adapter.setEnabled: with false the adapter forwards its state changes to this
     * screen, with true it drops them and no panel changes.
     */
    private boolean selectable;

    private View view;
    private View progressView;
    private View errorView;
    private View emptyView;
    private View closeButton;

    private RecyclerView recyclerView;
    private BillerAdapter adapter;

    private List<Biller> billers = new ArrayList<>();

    private AppDatabase database;
    private String categoryId;

    public AirtimeScreen(Initialize host, boolean selectable) {
        this.host = host;
        this.selectable = selectable;
        // Category sent with every getBillers call; it is fixed here, so an instance only ever
        // loads this one category.
        this.categoryId = "3";
        database = AppDatabase.getInstance(host.getApplicationContext());
        // Shared session value that BillPaymentFactory.buildRequest copies into transactionType,
        // so requests built after this screen is created carry it.
        Session.getInstance().billPaymentType = "RECHARGE";
    }

    /**
     * Runs the insert on an IO thread and ignores the result, so showing the list never waits on
     * the save; the callable returns a placeholder object because an RxJava 2 Single cannot emit
     * null.
     */
    private void saveBillers(final List<Biller> toSave) {
        Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                database.getBillerDao().insert(toSave);
                return new Object();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void showBillers(final List<Biller> list) {
        // Makes sure the adapter exists before setState; after show() it already does and this
        // returns at once.
        setupRecycler();
        if(list.isEmpty()) {
            adapter.setState(ViewState.State.EMPTY);
        } else {
            adapter.setState(ViewState.State.NORMAL);
        }
        // billers is the same list the adapter displays: each load replaces what it shows.
        billers.clear();
        billers.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Tapping close builds a new HomeScreen and shows it; this screen keeps no part in what
     * follows.
     */
    private void setupCloseButton() {
        closeButton = view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HomeScreen(host).show();
            }
        });
    }

    private void setupRecycler() {
        // Built once per instance, so a repeated show() or showBillers reuses the same adapter and
        // list instead of attaching a new adapter each time.
        if (recyclerView == null) {
            recyclerView = host.getBillsContainer().findViewById(R.id.airtimeBillersContainer).findViewById(R.id.recycler);
            LinearLayoutManager manager = new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            // The adapter keeps this very list as its visible list, so both showBillers and the
            // adapter's search filter edit it in place.
            adapter = new BillerAdapter(this, billers);
            // The screen listens to its own adapter: every setState comes back into onStateChanged
            // here.
            adapter.setStateListener(this);
            adapter.setEnabled(this.selectable);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Asynchronous: enqueue returns at once and Retrofit delivers the callback on the main thread,
     * where the views can be changed.
     */
    private void loadBillers() {
        ApiService service = ServiceFactory.createService();
        Session session = Session.getInstance();
        Call<BillersResponse> call = service.getBillers(categoryId, session.getSessionKey(), session.getUserId());
        call.enqueue(new Callback<BillersResponse>() {
            @Override
            public void onResponse(
                    Call<BillersResponse> call, Response<BillersResponse> response) {

                if (response.isSuccessful()) {
                    // The same list is saved and shown; the save runs off the main thread while
                    // the display updates right away.
                    List<Biller> loaded = response.body().billers;
                    saveBillers(loaded);
                    showBillers(loaded);
                } else {
                    // show() creates the adapter before the request starts, so it is set when a
                    // non-2xx response arrives.
                    adapter.setState(ViewState.State.ERROR);
                }
            }

            @Override
            public void onFailure(Call<BillersResponse> call, Throwable t) {
                // Network or conversion failure: shows the error panel and logs the throwable.
                if (adapter != null)adapter.setState(ViewState.State.ERROR);
                t.printStackTrace();
                Log.e(TAG, t.getMessage());
            }
        });
    }

    @Override
    public void onBeforeStateChange() {
        // Hides all four panels so each per-state hook only has to make its own view visible; the
        // views must have been looked up in show() first.
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(Object item) {
        Biller biller = (Biller) item;
        // Records this screen on the host before PaymentItemsScreen for the tapped biller is
        // shown.
        host.primaryScreen = this;
        new PaymentItemsScreen(host, biller).show();
    }

    @Override
    public void show() {
        // Makes the bills container the only visible child of the base container, then the airtime
        // panel the only visible group inside it.
        UiUtils.showOnlyChild(host.baseLayout.findViewById(R.id.baseContainer), R.id.billsContainer);
        view = UiUtils.showChildById(host.getBillsContainer(), R.id.airtimeBillersContainer);

        progressView = view.findViewById(R.id.progressLoaderIcon);
        closeButton = view.findViewById(R.id.btnClose);
        errorView = view.findViewById(R.id.recycler_adapter_error);
        emptyView = view.findViewById(R.id.recycler_adapter_empty);

        // The recycler and adapter must exist before refresh's callback or the LOADING state below
        // touch them; the response is posted to the main thread, so it runs after show() returns
        // and its state replaces LOADING.
        setupRecycler();
        refresh();
        setupCloseButton();
        adapter.setState(ViewState.State.LOADING);

    }

    @Override
    public void onNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        errorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoading() {
        // Only the progress view is shown; onBeforeStateChange has already hidden the list, error
        // and empty panels.
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call starts a fresh request, and its answer replaces the whole list.
     */
    public void refresh() {
        loadBillers();
    }
}
