/*
 * Connects LoginDelegate to the login layout by filling its view fields by id and routing text
 * edits and clicks to its handler methods. The constructor keeps each view that gets a listener,
 * along with each text watcher, so unbind can detach exactly those listeners after nulling the
 * delegate's fields. A second unbind throws, because the first one clears the target.
 */
package com.peltario.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bt.mnie.wispr.R;

public class LoginDelegate_ViewBinding implements Unbinder {
  private LoginDelegate target;

  /**
   * These views are kept only so unbind can remove their listeners. The help and agreement views
   * have no delegate field, so these references are the only handle on them.
   */
  private View emailViewRef;
  private TextWatcher emailTextWatcher;
  private View passwordViewRef;
  private TextWatcher passwordTextWatcher;
  private View signInButtonRef;
  private View privacyPolicyViewRef;
  private View needHelpViewRef;
  private View agreementViewRef;

  @UiThread
  public LoginDelegate_ViewBinding(final LoginDelegate target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails on a missing id and castView fails if the view is not an EditText, so
    // the later cast to TextView for the watcher always holds.
    view = Utils.findRequiredView(source, R.id.email, "field 'emailView' and method 'onEmailTextChanged'");
    target.emailView = Utils.castView(view, R.id.email, "field 'emailView'", EditText.class);
    emailViewRef = view;
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Only afterTextChanged forwards, so the delegate hears once per edit, after the new text is
      // in place.
      @Override
      public void afterTextChanged(Editable p0) {
        target.onEmailTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordView' and method 'onEmailTextChanged'");
    target.passwordView = Utils.castView(view, R.id.password, "field 'passwordView'", EditText.class);
    passwordViewRef = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Password edits call the same delegate method as email edits, so one handler reacts to
      // either field.
      @Override
      public void afterTextChanged(Editable p0) {
        target.onEmailTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "field 'emailSignInButton' and method 'attemptLogin'");
    target.emailSignInButton = Utils.castView(view, R.id.email_sign_in_button, "field 'emailSignInButton'", Button.class);
    signInButtonRef = view;
    // The debounced listener collapses rapid repeated taps, so they do not each trigger
    // attemptLogin.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attemptLogin();
      }
    });
    // The switch and spinner get fields but no listeners, so unbind needs no stored reference for
    // them.
    target.showPasswordSwitch = Utils.findRequiredViewAsType(source, R.id.show_password_switch, "field 'showPasswordSwitch'", SwitchCompat.class);
    target.loginProgressBar = Utils.findRequiredViewAsType(source, R.id.login_progress_spinner, "field 'loginProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.privacy_policy, "field 'privacyPolicyView' and method 'onPolicyButtonClick'");
    target.privacyPolicyView = Utils.castView(view, R.id.privacy_policy, "field 'privacyPolicyView'", TextView.class);
    privacyPolicyViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolicyButtonClick();
      }
    });
    // This view is bound for its click only; the delegate has no field for it.
    view = Utils.findRequiredView(source, R.id.problems_logging_in, "method 'onNeedHelpButtonClick'");
    needHelpViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNeedHelpButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement, "method 'onAgreementButtonClick'");
    agreementViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreementButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginDelegate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners are removed through the stored references, not the delegate fields, so nulling
    // the fields first does not stop the removal.
    target.emailView = null;
    target.passwordView = null;
    target.emailSignInButton = null;
    target.showPasswordSwitch = null;
    target.loginProgressBar = null;
    target.privacyPolicyView = null;

    ((TextView) emailViewRef).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailViewRef = null;
    ((TextView) passwordViewRef).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordViewRef = null;
    // A null click listener drops the anonymous listener and, with it, that listener's hold on the
    // delegate.
    signInButtonRef.setOnClickListener(null);
    signInButtonRef = null;
    privacyPolicyViewRef.setOnClickListener(null);
    privacyPolicyViewRef = null;
    needHelpViewRef.setOnClickListener(null);
    needHelpViewRef = null;
    agreementViewRef.setOnClickListener(null);
    agreementViewRef = null;
  }
}
