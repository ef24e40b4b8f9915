/*
 * Runs as an input method whose input view stacks the banking panels over a key area;
 * onCreateInputView inflates that view, wires the keys to this service and opens the home panel.
 * Panels find their places through the three container getters, and a panel that needs a login
 * goes through showView, which parks it in pendingScreen and shows the password step. A screen
 * that takes typed text registers itself with setInputListener, and onKey then sends each key to
 * it while its field is showing and to the other app's input connection otherwise. Subscriptions
 * collected in disposables end when onDestroy clears them.
 */
package com.dalravik.fidelity;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.dalravik.fidelity.screens.HomeScreen;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.screens.TextInputController;
import com.dalravik.fidelity.transfer.steps.PasswordStep;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The input method the system starts. Its input view holds the banking panels above the key area.
 * Keys go to the screen that asked for input while its field is showing, otherwise into the app
 * being typed in.
 */
public class Initialize extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /**
     * Set only by onCreateInputView; the container getters and isShowing read it, so they fail
     * with a NullPointerException if called before the input view exists.
     */
    public View baseLayout;
    public Screen primaryScreen;
    public Screen pendingScreen;
    public CompositeDisposable disposables = new CompositeDisposable();
    private TextInputController inputListener;

    @Override
    public View onCreateInputView() {
        baseLayout = getLayoutInflater().inflate(R.layout.input_view, null);
        KeyboardView keyboardView = baseLayout.findViewById(R.id.keyboard);
        keyboardView.setKeyboard(new Keyboard(this, R.xml.keys));
        keyboardView.setOnKeyboardActionListener(this);
        // A new HomeScreen is shown each time the system builds the input view, so a fresh view
        // always starts on the home panel.
        new HomeScreen(this).show();
        return baseLayout;
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    public ViewGroup getSharedContainer() {
        return baseLayout.findViewById(R.id.sharedContainer);
    }

    public ViewGroup getTransfersContainer() {
        return baseLayout.findViewById(R.id.transfersContainer);
    }

    public ViewGroup getBillsContainer() {
        return baseLayout.findViewById(R.id.billsContainer);
    }

    /**
     * Asks for the password first; PasswordStep shows the parked screen after login.
     */
    public void showView(Screen screen) {
        // Each call replaces any screen parked earlier, so only the latest one waits for the
        // login.
        pendingScreen = screen;
        new PasswordStep(this).show();
    }

    public void setInputListener(TextInputController listener) {
        // Only one listener is kept: a later screen's call replaces the earlier one, and null
        // sends every key to the other app again.
        inputListener = listener;
    }

    public void setupHomeIconClick(View container) {
        View homeIcon = container.findViewById(R.id.homeIcon);
        // Panels without a homeIcon are left unchanged.
        if (homeIcon != null) {
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HomeScreen(Initialize.this).show();
                }
            });
        }
    }

    public void clearAllTransfersFields() {
        clearFields(getTransfersContainer());
    }

    /**
     * Recurses depth-first through nested groups, so fields inside inner layouts are emptied too.
     */
    private void clearFields(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText("");
            } else if (child instanceof ViewGroup) {
                clearFields((ViewGroup) child);
            }
        }
    }

    /** Whether the view is showing within the banking panels. */
    private boolean isShowing(View view) {
        // Walks up the parents from the view to baseLayout; a hidden ancestor, or a null parent
        // before baseLayout is reached, means the view is not showing, e.g. a field inside a GONE
        // panel returns false at that panel.
        for (View v = view; v != baseLayout; v = (View) v.getParent()) {
            if (v == null || v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // The showing check stops a listener left registered by a now hidden panel from taking
        // keys meant for the other app.
        if (inputListener != null && isShowing(inputListener.getInputField())) {
            if (primaryCode == Keyboard.KEYCODE_DELETE) inputListener.deleteChar();
            else inputListener.appendChar(primaryCode);
            return;
        }
        InputConnection connection = getCurrentInputConnection();
        // Without a bound field in another app the key is dropped.
        if (connection == null) return;
        // deleteSurroundingText(1, 0) removes one character before the cursor; any other code is
        // committed as the single char it encodes, e.g. 97 commits "a".
        if (primaryCode == Keyboard.KEYCODE_DELETE) connection.deleteSurroundingText(1, 0);
        else connection.commitText(String.valueOf((char) primaryCode), 1);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
