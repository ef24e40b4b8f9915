/*
 * Shows the billers of one category as a list inside the bills container, and requests them from
 * the API every time show() runs. show() finds the views, builds the recycler once, starts the
 * request, wires the close button and search, and then sets the adapter to LOADING. The request
 * callback saves the billers to the local database in the background and switches the adapter to
 * NORMAL, EMPTY or ERROR. This class is set as the adapter's state listener, and its state
 * callbacks switch which of the progress, error, empty and list views is visible. Picking a biller
 * opens PaymentItemsScreen, and the close button goes back to CategoriesFragment.
 */
package com.dalravik.fidelity.bills;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.common.ItemListener;
import com.dalravik.fidelity.common.SearchInput;
import com.dalravik.fidelity.common.StateHandler;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.common.ViewState;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.Biller;
import com.dalravik.fidelity.models.BillersResponse;
import com.dalravik.fidelity.models.Category;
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

public class BillersFragment extends StateHandler implements Screen, ItemListener {
    static final String TAG = BillersFragment.class.getSimpleName();
    private Initialize host;
    private View closeButton;
    private View progressView;

    private Category category;
    private AppDatabase database;
    private View container;
    private RecyclerView recycler;
    private BillerAdapter adapter;
    /**
     * The same list object is passed to BillerAdapter in setupRecycler. showBillers appends to it
     * in place and then calls notifyDataSetChanged, so the adapter reads these rows.
     */
    private List<Biller> billers = new ArrayList<>();
    private View errorView;
    private View emptyView;

    public BillersFragment(Initialize host, Category category) {
        this.host = host;
        this.category = category;
        database = AppDatabase.getInstance(this.host.getApplicationContext());
    }

    /**
     * The insert runs on the io scheduler. The callable returns a throwaway Object because an
     * RxJava 2 Single may not emit null. The subscription is added to host.disposables.
     */
    private void saveBillers(final List<Biller> billers) {
        host.disposables.add(Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                database.getBillerDao().insert(billers);
                return new Object();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe());
    }

    /**
     * setupRecycler only does work when the recycler is still null, so calling it here is harmless
     * after show(). The state is chosen from the incoming list before it is appended: an empty
     * response gives EMPTY, and any other gives NORMAL.
     */
    private void showBillers(List<Biller> billers) {
        setupRecycler();

        if (billers.isEmpty())
            adapter.setState(ViewState.State.EMPTY);
        else
            adapter.setState(ViewState.State.NORMAL);

        this.billers.addAll(billers);
        adapter.notifyDataSetChanged();
    }

    private void setupCloseButton() {
        closeButton = this.container.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CategoriesFragment(host, false).show();
            }
        });
    }

    private void setupRecycler() {
        // The null check builds the layout manager and adapter only once, even though both show()
        // and showBillers call this method. Views are looked up through host.getBillsContainer()
        // rather than this.container, so they do not depend on show() having run.
        if (recycler == null) {
            View container = host.getBillsContainer();
            View view = container.findViewById(R.id.billersContainer);
            recycler = view.findViewById(R.id.recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(host, RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            adapter = new BillerAdapter(this, billers);
            adapter.setStateListener(this);
            adapter.setEnabled(false);
            recycler.setAdapter(adapter);
        }
    }

    /**
     * A new service is made on each call. The request carries the category id together with the
     * session key and user id from the Session singleton. On Android, Retrofit delivers enqueue
     * callbacks on the main thread, so the callbacks below can touch views directly.
     */
    private void loadBillers() {
        ApiService service = ServiceFactory.createService();
        Session session = Session.getInstance();
        service.getBillers(category.categoryId, session.getSessionKey(), session.getUserId())
                .enqueue(new Callback<BillersResponse>() {
                    @Override
                    public void onResponse(Call<BillersResponse> call, Response<BillersResponse> response) {
                        // A response outside the 2xx range goes to ERROR. A successful body is
                        // first saved to the database and then shown.
                        if (response.isSuccessful()) {
                            BillersResponse billersResponse = response.body();
                            List<Biller> billers = billersResponse.billers;
                            saveBillers(billers);
                            showBillers(billers);
                        } else {
                            adapter.setState(ViewState.State.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<BillersResponse> call, Throwable t) {
                        // Network or parse failures show the error view and log the message under
                        // TAG.
                        adapter.setState(ViewState.State.ERROR);
                        t.printStackTrace();
                        Log.e(TAG, t.getMessage());
                    }
                });
    }

    /**
     * All four views are hidden before every state change, so each on* handler below only has to
     * make its own view visible.
     */
    @Override
    public void onBeforeStateChange() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);

    }

    @Override
    public void onItemSelected(Object item) {
        Biller biller = (Biller) item;
        // Records this screen on the host before it moves to the chosen biller's payment items.
        host.primaryScreen = this;

        new PaymentItemsScreen(host, biller).show();
    }

    @Override
    public void show() {
        // The views are looked up before setupRecycler and before any setState call, because the
        // state callbacks use progressView, errorView and emptyView.
        ViewGroup container = host.getBillsContainer();
        this.container = UiUtils.showChildById(container, R.id.billersContainer);
        progressView = this.container.findViewById(R.id.progressLoaderIcon);
        errorView = this.container.findViewById(R.id.recycler_adapter_error);
        emptyView = this.container.findViewById(R.id.recycler_adapter_empty);

        setupRecycler();
        // The request is only enqueued here. Its callback is posted to the main thread, so it runs
        // after show() returns and after LOADING has been set below.
        refresh();
        setupCloseButton();

        SearchInput searchInput = new SearchInput(host, this.container, adapter);

        // If setting up the search box throws, the error is printed and ignored so the list still
        // loads.
        try {
            searchInput.init().setHint(R.string.search_bill_biller_hint);
        } catch(Exception e) {
            e.printStackTrace();
        }

        adapter.setState(ViewState.State.LOADING);
    }

    @Override
    public void onNormal() {
        recycler.setVisibility(View.VISIBLE);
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
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a fresh request. Rows that come back are appended to those already in billers.
     */
    public void refresh() {
        loadBillers();
    }
}
