package com.dalravik.fidelity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravik.fidelity.common.AccountKeys;
import com.dalravik.fidelity.common.Prefs;
import com.dalravik.fidelity.models.database.AppDatabase;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bankapi.BankApiReplacement;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the keyboard as the system does (the service, an input field of another app, the input
 * view) against the bank API replacement, and works its keys and panels as a person would. As a
 * rule it starts before each test and stops after it.
 */
public class KeyboardHarness extends ExternalResource {
    public final BankApiReplacement bank = new BankApiReplacement();
    public Initialize ime;
    public EditText otherAppField;
    private String bankUrl;
    private final MockWebServer gateway = new MockWebServer();
    private volatile String gatewayBody;

    public KeyboardHarness start() throws Exception {
        bankUrl = bank.start();
        throughTheBank();
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Activity otherApp = Robolectric.buildActivity(Activity.class).setup().get();
        otherAppField = new EditText(otherApp);
        otherApp.setContentView(otherAppField);
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = otherAppField.onCreateInputConnection(editorInfo);
        ime = Robolectric.setupService(Initialize.class);
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, editorInfo);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(editorInfo, false);
        return this;
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() throws Exception {
        ime.onDestroy();
        AppDatabase.getInstance(ime).close();
        bank.stop();
        gateway.shutdown();
    }

    /** From now on a gateway in front of the bank answers every call with a 502 and this body. */
    public void behindAFailingGateway(String body) throws IOException {
        if (gatewayBody == null) {
            gateway.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setResponseCode(502).setBody(gatewayBody);
                }
            });
            gateway.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        gatewayBody = body;
        System.setProperty("fidelity.api.baseUrl", gateway.url("/api/v1/banking/").toString());
    }

    public void throughTheBank() {
        System.setProperty("fidelity.api.baseUrl", bankUrl);
    }

    /**
     * On the accounts panel: a gateway's HTML page refuses the validation, which leaves the panel
     * working with the network error told; the bank then validates, and an empty body refuses the
     * payment. Returns the status shown.
     */
    public String refuseUnreadablyFromTheAccounts() throws Exception {
        behindAFailingGateway("<html>Bad gateway</html>");
        click(R.id.btnNext);
        await(() -> ime.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.btnNext).isEnabled());
        throughTheBank();
        click(R.id.btnNext);
        awaitShowing(R.id.tokenContainer);
        behindAFailingGateway("");
        type("1234");
        awaitShowing(R.id.responseContainer);
        return text(R.id.statusMsg);
    }

    public void storeUser(String userName) {
        new Prefs(ime).putValue(AccountKeys.userNameKey, userName);
    }

    /** Taps the keys of the text, as KeyboardView reports them. */
    public void type(String text) {
        for (char c : text.toCharArray()) ime.onKey(c, new int[]{c});
        idle();
    }

    public void delete() {
        ime.onKey(Keyboard.KEYCODE_DELETE, new int[]{Keyboard.KEYCODE_DELETE});
        idle();
    }

    /** The showing view with this id: ids such as btnNext stand in several panels. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View found = find(ime.baseLayout, id);
        if (found == null) fail("no showing view " + ime.getResources().getResourceEntryName(id));
        return (T) found;
    }

    private View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The error shown on a field, or null (also while the field is not showing). */
    public String error(int fieldId) {
        if (!showing(fieldId)) return null;
        CharSequence error = ((EditText) view(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    public int count(int spinnerId) {
        return ((Spinner) view(spinnerId)).getCount();
    }

    public boolean showing(int id) {
        return find(ime.baseLayout, id) != null;
    }

    public void click(int id) {
        View view = view(id);
        view.performClick();
        idle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The showing list's rows, each made and bound by its adapter as the list does on scrolling. */
    @SuppressWarnings("unchecked")
    public List<View> rowViews() {
        RecyclerView list = view(R.id.recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public List<String> rows() {
        List<String> labels = new ArrayList<>();
        for (View row : rowViews()) labels.add(((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
        return labels;
    }

    public View row(String label) {
        for (View row : rowViews()) {
            if (((TextView) row.findViewById(R.id.nameLabel)).getText().toString().equals(label)) return row;
        }
        fail("no row " + label);
        return null;
    }

    public void clickRow(String label) {
        row(label).performClick();
        idle();
    }

    public void select(int spinnerId, int position) {
        Spinner spinner = view(spinnerId);
        spinner.setSelection(position);
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the network answers come in. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    public void awaitShowing(int id) throws InterruptedException {
        await(() -> showing(id));
    }

    /** Next, up to the source accounts that it loads: the shared list shows the last flow's until then. */
    public void nextToAccounts() throws InterruptedException {
        Object shown = ((Spinner) ime.getSharedContainer().findViewById(R.id.selectFromAccountSpinner)).getAdapter();
        click(R.id.btnNext);
        await(() -> showing(R.id.selectFromAccountSpinner) && ((Spinner) view(R.id.selectFromAccountSpinner)).getAdapter() != shown);
    }

    /** On a 401 the password panel asks again: log in there. */
    public void logInAgain(String password) throws InterruptedException {
        awaitShowing(R.id.passwordContainer);
        type(password);
        click(R.id.btnNext);
    }

    /** The session expires: Next asks for the password, and after the login the panel shows again. */
    public void nextThroughAnExpiredSession(String password, int panelId) throws InterruptedException {
        bank.expireSessions();
        click(R.id.btnNext);
        logInAgain(password);
        awaitShowing(panelId);
    }

    /** The session expires at the PIN: the login brings the PIN back, and this time it pays. */
    public void payThroughAnExpiredSession(String password, String pin) throws InterruptedException {
        bank.expireSessions();
        type(pin);
        logInAgain(password);
        awaitShowing(R.id.tokenContainer);
        type(pin);
        awaitShowing(R.id.responseContainer);
    }

    /** From the home panel: Send cash, then the password, up to the transfer type panel. */
    public void logIntoTransfers(String userName, String password) throws InterruptedException {
        storeUser(userName);
        click(R.id.sendCashBtn);
        type(password);
        click(R.id.btnNext);
        awaitShowing(R.id.transferTypeViewContainer);
    }
}
