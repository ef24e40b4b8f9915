/*
 * Asks for the password to restore a session, then resumes the screen the host holds as
 * pendingScreen. show() brings the shared container forward, clears the field and wires the
 * button. Next rejects an empty password; otherwise it shows the loader, installs a Session
 * listener and calls login(). On success the loader hides, the pending screen shows and the user
 * is identified to analytics with the stored primary account name. A reported error or a thrown
 * SessionException re-enables the button and puts a message on the field.
 */
package com.dalravik.fidelity.transfer.steps;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalravik.fidelity.AnalyticsTracker;
import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.SessionException;
import com.dalravik.fidelity.common.AccountKeys;
import com.dalravik.fidelity.common.Prefs;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.Screen;
import com.dalravik.fidelity.screens.TextInputController;
import com.dalravik.fidelity.models.User;

import pl.droidsonroids.gif.GifImageView;

public class PasswordStep extends TextInputController implements Screen {
  private View root;
  private Initialize host;
  private ImageButton nextButton;
  private EditText passwordField;
  private EditText focusedField;

  public PasswordStep(Initialize host) {
    this.host = host;
  }


  /**
   * Disabling Next while the loader shows keeps a second login from starting before the first
   * answers.
   */
  private void setLoading(boolean loading) {
    final GifImageView progressIcon = root.findViewById(R.id.progressLoaderIcon);
    if (loading) {
      progressIcon.setVisibility(View.VISIBLE);
      nextButton.setEnabled(false);
    } else {
      progressIcon.setVisibility(View.GONE);
      nextButton.setEnabled(true);
    }
  }

  private void setupButtons() {
    nextButton = root.findViewById(R.id.btnNext);

    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clears the last error so only the current attempt's result is shown.
          passwordField.setError(null);
          if (passwordField.getText().toString().length() == 0) {
            passwordField.setError(root.getContext().getResources().getString(R.string.password_required));
          } else {
            setLoading(true);
            Session session = Session.getInstance();
            // Installed before login() so that results reported through the listener reach this
            // screen.
            session.setListener(new Session.Listener() {
              @Override
              public void onSuccess() {
                setLoading(false);
                // With no pending screen the password view stays up after a successful login.
                if (host.pendingScreen != null) {
                  host.pendingScreen.show();
                }
                AnalyticsTracker analyticsTracker = new AnalyticsTracker(host);
                final Prefs prefs = new Prefs(host);
                // Only the full name is filled in, taken from the saved primary account name.
                User user = new User() {{
                  fullName = prefs.getValue(AccountKeys.primaryAccountNameKey);
                }};
                analyticsTracker.identifyUser(user);
              }

              @Override
              public void onError(String reason) {
                setLoading(false);
                passwordField.setError(reason);
              }
            });
            try {
              session.login(root.getContext(), passwordField.getText().toString());
            } catch (SessionException e) {
              e.printStackTrace();
              setLoading(false);
              passwordField.setError(root.getContext().getResources().getString(R.string.authentication_failure));
            }
          }
        }
      });
    }
  }


  @Override
  public void show() {
    UiUtils.showOnlyChild(host.baseLayout.findViewById(R.id.baseContainer), R.id.sharedContainer);
    root = UiUtils.showChildById(host.getSharedContainer(), R.id.passwordContainer);
    host.setupHomeIconClick(root);
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus changes the target field.
        if (hasFocus) {
          focusedField = (EditText) view;
          syncFromField();
        }
      }
    };
    passwordField = root.findViewById(R.id.passwordField);
    // A new show() never keeps the previous attempt's text.
    passwordField.setText("");
    passwordField.setOnFocusChangeListener(onFocusChangeListener);
    passwordField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Any edit clears the error so it does not linger over new input.
        passwordField.setError(null);
      }
    });
    setupButtons();
    host.setInputListener(this);
    // Set here so input goes to the password field even before it receives focus.
    focusedField = passwordField;
  }

  @Override
  public EditText getInputField() {
    return focusedField;
  }

  @Override
  public boolean isNumericOnly() {
    return false;
  }
}
