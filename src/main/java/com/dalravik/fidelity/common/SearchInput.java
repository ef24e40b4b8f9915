/*
 * Connects the search field found in a given root view to a QueryListener, sending the whole text
 * on each change, and registers itself with the host through setInputListener.
 * TextInputController's appendChar and deleteChar write into this same field, so their edits reach
 * the listener as well.
 */
package com.dalravik.fidelity.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.screens.TextInputController;

public class SearchInput extends TextInputController {
    private Initialize owner;
    private EditText searchField;
    private QueryListener listener;
    private View rootView;

    public SearchInput(Initialize owner, View rootView, QueryListener listener) {
        this.owner = owner;
        this.rootView = rootView;
        this.listener = listener;
    }

    private void attachTextWatcher() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the full text, not the change: typing "mtn" yields "m", "mt", then "mtn".
                listener.onQueryChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must run before setHint or getInputField, which use searchField; throws if rootView has no
     * searchField.
     */
    public SearchInput init() throws Exception {
        searchField = rootView.findViewById(R.id.searchField);
        if (searchField == null)
            throw new Exception("Search field cannot be null");
        // Cleared before this watcher is added, so the reset sends no query to this listener.
        searchField.setText("");
        attachTextWatcher();
        owner.setInputListener(this);
        return this;
    }

    public SearchInput setHint(int hint) {
        searchField.setHint(hint);
        return this;
    }

    @Override
    public EditText getInputField() {
        return searchField;
    }

    @Override
    public boolean isNumericOnly() {
        // With false, appendChar accepts letters, digits, the listed symbols and spaces.
        return false;
    }
}
