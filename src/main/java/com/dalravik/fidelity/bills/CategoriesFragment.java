/*
 * Shows the bill categories as a list. It reads cached categories from the local database first
 * and calls the API only when the cache is empty. show() brings up the bills container, sets the
 * session's bill payment type to "BILLPAYMENT", finds the views, builds the recycler, subscribes
 * to the database read, wires close and search, and sets LOADING. The database result goes to
 * showCategories; when that result is empty, loadCategories also runs, and its response is saved
 * and shown through the same method. Tapping a category opens BillersFragment for it, and close
 * opens HomeScreen.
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
import com.dalravik.fidelity.common.SearchInput;
import com.dalravik.fidelity.common.StateHandler;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.common.ViewState;
import com.dalravik.fidelity.screens.HomeScreen;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.models.CategoriesResponse;
import com.dalravik.fidelity.models.Category;
import com.dalravik.fidelity.models.database.AppDatabase;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesFragment extends StateHandler implements Screen {
    static final String TAG = CategoriesFragment.class.getSimpleName();
    private RecyclerView recycler;
    private CategoryAdapter adapter;
    private View closeButton;
    private View progressView;
    private View emptyView;
    private View errorView;
    private Initialize host;
    /**
     * This list is shared with CategoryAdapter, which displays it and filters it in place.
     * showCategories appends to it.
     */
    private List<Category> categories;
    private AppDatabase database;
    /**
     * Passed to adapter.setEnabled when the recycler is built.
     */
    private boolean selectMode;
    /**
     * Holds the database-read subscription. It is disposed in showCategories and in the read's
     * onError.
     */
    private Disposable disposable;
    View rootView;

    public CategoriesFragment(Initialize host, boolean selectMode) {
        this.host = host;
        this.selectMode = selectMode;
        database = AppDatabase.getInstance(this.host.getApplicationContext());
        this.categories = new ArrayList<>();
    }

    /**
     * Runs only while the recycler is null, so the adapter is created once per instance. The
     * second argument to CategoryAdapter is the shared categories list.
     */
    private void setupRecycler() {
        if (recycler == null) {
            View container = this.host.getBillsContainer();
            View view = container.findViewById(R.id.categoriesContainer);
            recycler = view.findViewById(R.id.recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.host, RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            adapter = new CategoryAdapter(this, this.categories);
            recycler.setAdapter(adapter);
            adapter.setEnabled(selectMode);
            adapter.setStateListener(this);
        }
    }

    /**
     * The request is authenticated with the session key and user id. On success the fetched list
     * is saved and then shown, and any non-2xx response or failure sets ERROR.
     */
    private void loadCategories() {
        ApiService service = ServiceFactory.createService();
        Session session = Session.getInstance();
        service.getCategories(session.getSessionKey(), session.getUserId())
                .enqueue(new Callback<CategoriesResponse>() {
                    @Override
                    public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                        if (response.isSuccessful()) {
                            CategoriesResponse categoriesResponse = response.body();
                            List<Category> categories = categoriesResponse.categories;
                            saveCategories(categories);
                            showCategories(categories);
                        } else {
                            adapter.setState(ViewState.State.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                        adapter.setState(ViewState.State.ERROR);
                        t.printStackTrace();
                        Log.e(TAG, t.getMessage());
                    }
                });
    }

    @Override
    public void onBeforeStateChange() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
    }

    /**
     * Called by CategoryAdapter when a category card is tapped. This screen is recorded on the
     * host before BillersFragment is shown.
     */
    public void onCategoryClick(Category category) {
        host.primaryScreen = this;
        new BillersFragment(this.host, category).show();
    }

    /**
     * Writes the fetched categories on the io scheduler. The callable returns a throwaway Object
     * because a Single cannot emit null, and the subscription is tracked in host.disposables.
     */
    public void saveCategories(final List<Category> categories) {
        host.disposables.add(Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                database.getCategoryDao().insert(categories);
                return new Object();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe());
    }

    @Override
    public void show() {
        // Inside baseContainer only the bills container is left visible, and then the categories
        // container is shown inside it.
        ViewGroup container = this.host.baseLayout.findViewById(R.id.baseContainer);
        UiUtils.showOnlyChild(container, R.id.billsContainer);

        // PaymentDetailFragment reads this value for its previous button. "RECHARGE" leads back to
        // AirtimeScreen, and any other value leads back to PaymentItemsScreen.
        Session.getInstance().billPaymentType = "BILLPAYMENT";

        ViewGroup bills = this.host.getBillsContainer();
        rootView = UiUtils.showChildById(bills, R.id.categoriesContainer);
        errorView = rootView.findViewById(R.id.recycler_adapter_error);
        emptyView = rootView.findViewById(R.id.recycler_adapter_empty);
        progressView = rootView.findViewById(R.id.progressLoaderIcon);

        setupRecycler();
        subscribeCategories();
        setupClose();
        SearchInput searchInput = new SearchInput(host, rootView, adapter);

        try {
            searchInput.init().setHint(R.string.search_category_hint);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The database result is delivered through observeOn(mainThread), so it arrives after this
        // LOADING state is set.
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

    public void setupClose() {
        closeButton = rootView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HomeScreen(host).show();
            }
        });
    }

    /**
     * Called from both the database path and the network path. With an empty cache it runs twice:
     * first with the empty list, which gives EMPTY, and later with the fetched list, which gives
     * NORMAL. Disposing here stops the database subscription once any list has been shown.
     */
    public void showCategories(List<Category> categories) {
        setupRecycler();

        if (categories.isEmpty())
            adapter.setState(ViewState.State.EMPTY);
        else
            adapter.setState(ViewState.State.NORMAL);

        this.categories.addAll(categories);
        adapter.notifyDataSetChanged();

        if (this.disposable != null)
            this.disposable.dispose();
    }

    /**
     * loadAll() yields a Single. The query runs on the io scheduler and the result is delivered on
     * the main thread.
     */
    public Single<List<Category>> observeCategories() {
        return database.getCategoryDao().loadAll()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void subscribeCategories() {
        // Subscribes to the cached read and stores the Disposable in the field so that
        // showCategories and onError can dispose it.
        disposable = observeCategories().subscribeWith(new DisposableSingleObserver<List<Category>>() {
            @Override
            public void onSuccess(List<Category> categories) {
                handleCategories(categories);
            }
            @Override
            public void onError(Throwable e) {
                // A failed database read shows the error view; the network is not tried in this
                // case.
                adapter.setState(ViewState.State.ERROR);
                Log.e(TAG, e.getMessage());
                disposable.dispose();
            }
            public void handleCategories(List<Category> categories) {
                // Nothing cached yet: fetch the categories from the server.
                if (categories.size() == 0)
                    loadCategories();
                // This runs even when the cache is empty, so the list first shows EMPTY while the
                // request started just above is still pending.
                showCategories(categories);
            }
        });
    }
}
