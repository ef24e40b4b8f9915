/*
 * Lists one biller's payment items in a horizontal RecyclerView, fetched from the server with the
 * session key and user id. show() looks up the loader, error, empty and previous views, creates
 * the recycler and adapter once, and calls loadItems(). loadItems() puts the adapter in LOADING
 * and starts the request. A successful response is written to the local database on an IO thread
 * and shown. A refusal or a transport failure sets ERROR. The screen registers itself as the
 * adapter's state listener. onBeforeStateChange hides all five views, and each of onNormal,
 * onError, onEmpty and onLoading makes visible only the views its state needs.
 */
package com.dalravik.fidelity.bills;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.b.ApiService;
import com.dalravik.fidelity.b.ServiceFactory;
import com.dalravik.fidelity.models.Biller;
import com.dalravik.fidelity.models.PaymentItem;
import com.dalravik.fidelity.models.PaymentItemsResponse;
import com.dalravik.fidelity.models.database.AppDatabase;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.common.StateHandler;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.common.ViewState;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentItemsScreen extends StateHandler
        implements Screen {

    static final String TAG = PaymentItemsScreen.class.getSimpleName();
    private Initialize host;
    private Biller biller;
    /**
     * This is the same list object handed to the adapter in setupRecycler. It must be changed in
     * place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<PaymentItem> paymentItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private PaymentItemAdapter adapter;
    private AppDatabase database;
    private View container;
    private View previousButton;
    private View loaderView;
    private View errorView;
    private View emptyView;

    public PaymentItemsScreen(Initialize host, Biller biller) {
        super();
        this.host = host;
        this.biller = biller;
        this.database = AppDatabase.getInstance(this.host.getApplicationContext());
    }

    /**
     * The insert runs on an IO thread. The callable returns a placeholder object because an RxJava
     * 2 Single cannot emit null. Nothing waits for the write, so showItems runs at once.
     */
    private void saveItems(final List<PaymentItem> items) {
        Single
            .fromCallable(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    database.getPaymentItemDao().insert(items);
                    return new Object();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    private void showItems(List<PaymentItem> items) {
        setupRecycler();

        // The state is set before the recharge check, so an empty recharge list still shows the
        // empty view.
        if (items.isEmpty()) {
            adapter.setState(ViewState.State.EMPTY);
        } else {
            adapter.setState(ViewState.State.NORMAL);
        }

        // For recharges the first item without a fixed amount is opened directly
        if (Session.getInstance().billPaymentType.equalsIgnoreCase("RECHARGE")) {
            PaymentItem paymentItem = null;
            for (PaymentItem item : items) {
                if (!item.isAmountFixed()) {
                    paymentItem = item;
                    break;
                }
            }
            if (paymentItem != null) {
                // The biller is attached here because the detail form needs it, the same as in
                // openItem.
                paymentItem.biller = this.biller;
                new PaymentDetailFragment(host, paymentItem).show();
                return;
            }
        }

        // Items replace the contents of the list that was handed to the adapter, not the list
        // itself, so notifyDataSetChanged is enough to redraw.
        paymentItems.clear();
        paymentItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private void setupButtons() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the host's primary screen instead of an earlier payment step.
                host.primaryScreen.show();
            }
        });
    }

    private void setupRecycler() {
        // Built only once, so showing the screen again reuses the recycler, the adapter and the
        // paymentItems list.
        if (recyclerView == null) {
            recyclerView = host.getBillsContainer().findViewById(R.id.paymentItemsContainer).findViewById(R.id.recycler);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PaymentItemAdapter(this, paymentItems);
            adapter.setStateListener(this);
            adapter.setEnabled(false);

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A successful response shows the items. A refused one or a transport failure moves the adapter
     * to ERROR.
     */
    private void fetchPaymentItems() {
        ApiService apiService = ServiceFactory.createService();
        Session session = Session.getInstance();

        Call<PaymentItemsResponse> call = apiService.getPaymentItems(
                biller.billerId,
                session.getSessionKey(),
                session.getUserId()
        );

        call.enqueue(new Callback<PaymentItemsResponse>() {
            @Override
            public void onResponse(Call<PaymentItemsResponse> call, Response<PaymentItemsResponse> response) {

                if (response.isSuccessful()) {
                    PaymentItemsResponse result = response.body();
                    List<PaymentItem> items = result.paymentItems;

                    // The items are saved before they are shown. Both calls get the same list
                    // reference.
                    saveItems(items);
                    showItems(items);

                } else {
                    // ERROR also brings back the previous button through onError, so the user can
                    // leave after a refusal.
                    adapter.setState(ViewState.State.ERROR);
                }
            }

            @Override
            public void onFailure(Call<PaymentItemsResponse> call, Throwable t) {
                adapter.setState(ViewState.State.ERROR);
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onBeforeStateChange() {
        loaderView.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Attaches this screen's biller before opening the detail form, so every item opened from the
     * list carries it.
     */
    public void openItem(PaymentItem item) {
        item.biller = this.biller;
        new PaymentDetailFragment(host, item).show();
    }

    @Override
    public void show() {
        container = UiUtils.showChildById(host.getBillsContainer(), R.id.paymentItemsContainer);
        loaderView = container.findViewById(R.id.progressLoaderIcon);
        previousButton = container.findViewById(R.id.btnPrevious);
        errorView = container.findViewById(R.id.recycler_adapter_error);
        emptyView = container.findViewById(R.id.recycler_adapter_empty);

        // The state views must be found first, because loadItems sets LOADING and the state
        // callbacks touch those views.
        setupRecycler();
        loadItems();

        setupButtons();
    }

    @Override
    public void onNormal() {
        previousButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        errorView.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoading() {
        // Only the loader becomes visible. The previous button stays hidden while loading.
        loaderView.setVisibility(View.VISIBLE);
    }

    public void loadItems() {
        adapter.setState(ViewState.State.LOADING);
        fetchPaymentItems();
    }
}
