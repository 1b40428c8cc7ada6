/*
 * Runs a login screen that takes an email and password, sends them down one of three sign-in
 * paths, and then reacts to the result. attemptLogin reads the fields into the shared email and
 * password. It then shows a notice for one legacy mail domain, saves the credentials locally and
 * opens the success screen, or starts a network login through LoginHandler. Results arrive through
 * two listener callbacks: onLoginSuccessful/onLoginFailed and onWisprInfoDownloadComplete. These
 * write credentials and flags to default SharedPreferences and either move on to
 * SetupSuccessScreen or show error dialogs. The sign-in button's clickable flag and the attempt
 * counter are the state the handlers share across calls.
 */
package com.peltario.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bt.engine.login.LoginCompleteListener;
import com.bt.engine.login.LoginHandler;
import com.bt.engine.model.LoginError;
import com.bt.engine.model.UserDetails;
import com.bt.mnie.btwificonfig.DynamicErrorInfo;
import com.bt.mnie.btwificonfig.ErrorButton;
import com.bt.mnie.btwificonfig.ErrorFileParser;
import com.bt.mnie.welcomescreens.SelectUserGroupActivity;
import com.bt.mnie.welcomescreens.SelectUserGroupActivityTablet;
import com.bt.mnie.welcomescreens.SetupSuccessScreen;
import com.bt.mnie.welcomescreens.TR_more_info;
import com.bt.mnie.welcomescreens.WisprInfo;
import com.bt.mnie.welcomescreens.WisprInfoListener;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.peltario.common.BaseActivityDelegate;
import com.peltario.softwarelicense.SoftwareLicenseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginDelegate extends BaseActivityDelegate<LoginContract.LoginView, LoginPresenter> implements WisprInfoListener, LoginCompleteListener {
  @BindView(R.id.email)
  protected EditText emailView;
  @BindView(R.id.password)
  protected EditText passwordView;
  @BindView(R.id.login_progress_spinner)
  protected ProgressBar loginProgressBar;
  @BindView(R.id.email_sign_in_button)
  protected Button emailSignInButton;
  @BindView(R.id.privacy_policy)
  protected TextView privacyPolicyView;
  @BindView(R.id.show_password_switch)
  protected SwitchCompat showPasswordSwitch;
  /**
   * Set by attemptLogin as trimmed, lower-cased text, then read by saveSettings and processLoogin,
   * so those two only see valid data after attemptLogin has run.
   */
  protected String email;
  /**
   * Trimmed but not lower-cased, unlike email, so the password keeps its case when it is stored or
   * sent.
   */
  protected String password;
  /**
   * Wrong-credential counter kept for the life of this delegate. onWisprInfoDownloadComplete
   * raises it on error 31703, showIncorrectDetailsHelpDialog raises it on every call, and it drops
   * back to 0 once that dialog reaches 3.
   */
  private int attempt;

  @Override
  public void onCreate(LoginPresenter presenter) {
    // The base onCreate runs first because setupviews reaches the activity through presenter and
    // touches the bound views.
    super.onCreate(presenter);
    setupviews();
  }

  private void setupviews() {
    // Starts masked; the show-password switch below swaps between this method and null.
    passwordView.setTransformationMethod(new PasswordTransformationMethod());
    passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Hardware Enter arrives with a non-null KeyEvent, while the soft keyboard's Done arrives
        // as an action id with a null event, so both cases are checked.
        if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_DONE)) {
          // The clickable flag is the single gate shared with the button itself, so Enter cannot
          // start a second login while the fields are blank or a login is already in progress.
          if (emailSignInButton.isClickable()) {

            attemptLogin();
          }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
      }
    });
    showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          // A null transformation shows the password as plain text.
          passwordView.setTransformationMethod(null);

        } else {
          passwordView.setTransformationMethod(new PasswordTransformationMethod());

        }

        // Puts the cursor back at the end of the text after the display mode changes.
        passwordView.setSelection(passwordView.getText().length());
      }
    });

    // Location permission is requested as the screen is set up.
    checkForPermission();
    setDevValues();
    // Called once by hand because the text-change binding only fires on later edits; this sets the
    // button's initial state.
    onEmailTextChanged();

  }

  /**
   * Every intent, dialog and preference lookup in this class goes through this activity or the
   * same presenter path, so none of them work before the presenter has a view.
   */
  private LoginActivity getBaseContext() {
    return presenter.getView().getActivity();
  }

  /**
   * Fires after each change to either field. The button activates only when both trimmed values
   * are non-empty, so a password of only spaces counts as empty.
   */
  @OnTextChanged(value = {R.id.email, R.id.password}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  protected void onEmailTextChanged() {

    if ((emailView.getText().toString().trim().length() > 0) && (passwordView.getText().toString().trim().length() > 0)) {
      emailSignInButton.setBackground(ContextCompat.getDrawable(presenter.getView().getActivity(), R.drawable.primary_button_background));
      emailSignInButton.setTextColor(ContextCompat.getColor(presenter.getView().getActivity(), android.R.color.white));
      // Clickability, not enabled state, is what the Enter handler and every re-enable path rely
      // on.
      emailSignInButton.setClickable(true);
    } else {
      emailSignInButton.setBackground(ContextCompat.getDrawable(presenter.getView().getActivity(), R.drawable.inactive_primary_button));
      emailSignInButton.setTextColor(ContextCompat.getColor(presenter.getView().getActivity(), android.R.color.white));

      emailSignInButton.setClickable(false);
    }
  }

  @OnClick(R.id.need_help_button)
  protected void onNeedHelpButtonClick() {
    Intent intent;

    if (GenericUtils.isTablet(getBaseContext()))
      intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
    else
      intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
    // The first match picks the help layout: an empty email gives 0, text failing isValidEmail
    // gives 3, and a valid address on one business domain gives 2. Any other valid email adds no
    // layout extra at all.
    if (emailView.getText().toString().isEmpty()) {
      intent.putExtra("layout", 0);

    } else if (!GenericUtils.isValidEmail(emailView.getText().toString())) {
      intent.putExtra("layout", 3);

    } else if (emailView.getText().toString().endsWith("@business-mail.example")) {
      intent.putExtra("layout", 2);

    }
    getBaseContext().startActivity(intent);
  }

  @OnClick(R.id.btn_agree)
  protected void onAgreementButtonClick() {
    // Started for a result with request code 0 on the login activity.
    getBaseContext().startActivityForResult(new Intent(getBaseContext(), SoftwareLicenseActivity.class), 0);
  }

  @OnClick(R.id.privacy_policy_button)
  protected void onPolicyButtonClick() {
    // Opens the privacy policy in whichever app handles ACTION_VIEW for that URL.
    Intent mIntentWebView = new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://info.provider.example:442/terms-and-conditions/privacy-policy.jsp"));
    getBaseContext().startActivity(mIntentWebView);
  }

  @OnClick(R.id.email_sign_in_button)
  public void attemptLogin() {

    // The button is locked and the spinner shown before any branch runs. Each branch below then
    // either calls enableLoginButton, finishes the activity, or hands off to LoginHandler, whose
    // failure callback re-enables.
    emailSignInButton.setBackground(ContextCompat.getDrawable(presenter.getView().getActivity(), R.drawable.inactive_primary_button));
    emailSignInButton.setTextColor(ContextCompat.getColor(presenter.getView().getActivity(), android.R.color.white));
    emailSignInButton.setClickable(false);
    loginProgressBar.setVisibility(View.VISIBLE);

    email = emailView.getText().toString().trim().toLowerCase();
    password = passwordView.getText().toString().trim();

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(presenter.getView().getActivity());
    // This domain gets a non-cancelable notice and no login attempt; the button is unlocked
    // straight away.
    if (email.toLowerCase().endsWith("@legacy-mail.example")) {
      AlertDialog.Builder dialog_openzone = createAlertDialog(getBaseContext().getString(R.string.message_openzone_title), getBaseContext().getString(R.string.message_openzone_message));
      dialog_openzone.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });
      dialog_openzone.create().show();
      enableLoginButton();
    } else {
      // When GenericUtils rules the username out of the dev API call, the credentials are saved
      // without any server check. creds_verified=false tells the success screen they are
      // unchecked, and voucher=true marks a username that is not a valid email.
      if (!GenericUtils.usernameEligibleforDevApiCall(preferences, email)) {
        saveSettings(preferences);
        enableLoginButton();

        Intent setupSuccessScreen = new Intent(presenter.getView().getActivity(), SetupSuccessScreen.class);
        setupSuccessScreen.putExtra("creds_verified", false);
        if (!GenericUtils.isValidEmail(email))
          setupSuccessScreen.putExtra("voucher", true);
        else
          setupSuccessScreen.putExtra("voucher", false);

        // Request code 1, then finish so Back does not return to this login screen.
        presenter.getView().getActivity().startActivityForResult(setupSuccessScreen, 1);
        presenter.getView().getActivity().finish();
      } else {
        // Without a network the user gets a dialog whose OK opens Wi-Fi settings, and no login is
        // attempted.
        if (GenericUtils.isNetworkAvailable(presenter.getView().getActivity())) {
          processLoogin();
        } else {
          noInternetConnection(true);
          enableLoginButton();
        }
      }
    }
  }

  private void enableLoginButton() {
    // setBackground exists from API 16; older releases fall back to setting the background by
    // resource id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      emailSignInButton.setBackground(ContextCompat.getDrawable(presenter.getView().getActivity(), R.drawable.primary_button_background));
    else
      emailSignInButton.setBackgroundResource(R.drawable.primary_button_background);
    emailSignInButton.setTextColor(ContextCompat.getColor(presenter.getView().getActivity(), android.R.color.white));

    // Undoes the spinner and lock set at the start of attemptLogin.
    loginProgressBar.setVisibility(View.GONE);
    emailSignInButton.setClickable(true);
  }

  /**
   * Marks first launch as done, sets the customer flag and clears Login_Connection_Fail. If
   * encodeAndStore returns true, the plain username and password keys are blanked. Otherwise they
   * hold the raw email and password and four other credential keys are emptied.
   */
  private void saveSettings(SharedPreferences preferences) {

    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(getString(R.string.pref_first_launch), false);
    editor.putBoolean(getString(R.string.pref_btcust), true);
    editor.putBoolean("Login_Connection_Fail", false);

    if (CredentialStorageAndRetrieval.encodeAndStore(email, password, "", presenter.getView().getActivity(), "non dev api")) {
      editor.putString(getString(R.string.pref_username), "");
      editor.putString(getString(R.string.pref_password), "");

    } else {

      editor.putString(getString(R.string.pref_username), email);

      editor.putString(getString(R.string.pref_password), password);
      editor.putString(getString(R.string.nwsmune), "");
      editor.putString(getString(R.string.nwsmpse), "");
      editor.putString(getString(R.string.smune), "");
      editor.putString(getString(R.string.smpse), "");
    }

    // serviceID is emptied on both branches.
    editor.putString("serviceID", "");

    // commit writes synchronously, so the values are in place before attemptLogin starts
    // SetupSuccessScreen.
    editor.commit();
  }

  private void processLoogin() {
    // Sends the captured email and password, with this delegate as the listener, so the outcome
    // comes back in onLoginSuccessful or onLoginFailed.
    new LoginHandler().handleLogin(presenter.getView().getActivity(), new UserDetails(email, password), this);
  }

  private void noInternetConnection(boolean gotoSettings) {

    // The dialog is non-cancelable, so OK is the only way out, and OK also opens the system Wi-Fi
    // settings.
    AlertDialog.Builder dilog = createAlertDialog(getBaseContext().getString(R.string.message_no_network_title), getBaseContext().getString(R.string.message_no_network_message));

    dilog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();
        getBaseContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
      }
    });
    dilog.create().show();

  }

  /**
   * Returns a builder with title, message and no cancel-on-back; callers add their own buttons and
   * call show.
   */
  private AlertDialog.Builder createAlertDialog(String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(presenter.getView().getActivity());
    AlertDialog.Builder dilog = builder.setTitle(title)
        .setMessage(message);
    dilog.setCancelable(false);
    return dilog;
  }

  private void checkForPermission() {
    // Runtime permission checks apply only from API 23; below that, permissions are granted at
    // install.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }

    // Only fine location is checked. When it is missing, both fine and coarse are requested
    // together with request code 0.
    if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
        PackageManager.PERMISSION_GRANTED) {


      getBaseContext().requestPermissions(
          new String[]{
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION},
          0);

    }

  }

  @Override
  public void onWisprInfoDownloadComplete(WisprInfo wI) {
    // Handles the server response from the dev API path. An empty error string means success and
    // leads to stored credentials and the success screen; any other value means failure and leads
    // to a dialog.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(presenter.getView().getActivity());

    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(getString(R.string.pref_first_launch), false);
    // First launch is committed as false before branching, so it persists whether the response is
    // a success or an error.
    editor.commit();
    String errorCode = wI.getError();
    if (errorCode.equals("")) {

      editor.putBoolean("Login_Connection_Fail", false);
      AMCHelper.getInstance();
      // Same store-or-fallback pattern as saveSettings, but here with the server-issued username
      // and password plus the typed email. On fallback, the server pair goes into
      // WisprUsername/WisprPassword and the typed email becomes the username, with an empty
      // password.
      if (CredentialStorageAndRetrieval
          .encodeAndStore(wI.getUsername(), wI.getPassword(), emailView.getText().toString(), getBaseContext(), "dev api")) {
        editor.putString("WisprUsername", "");
        editor.putString("WisprPassword", "");
        editor.putString(getBaseContext().getString(R.string.pref_username), "");
        editor.putString(getBaseContext().getString(R.string.pref_password), "");
      } else {

        editor.putString("WisprUsername", wI.getUsername());
        editor.putString("WisprPassword", wI.getPassword());
        editor.putString(getBaseContext().getString(R.string.pref_username), emailView.getText().toString());
        editor.putString(getBaseContext().getString(R.string.pref_password), "");
        editor.putString(getBaseContext().getString(R.string.nwsmune), "");
        editor.putString(getBaseContext().getString(R.string.nwsmpse), "");
        editor.putString(getBaseContext().getString(R.string.smune), "");
        editor.putString(getBaseContext().getString(R.string.smpse), "");
      }
      // SecurityURL comes from the server response.
      editor.putString("SecurityURL", wI.getUrl());

      editor.putString("serviceID", "");

      editor.putBoolean(getBaseContext().getString(R.string.pref_btcust), true);
      // The shared AuthenticationType is "email" when the typed username passes isValidEmail and
      // "subscription" otherwise. userName is lower-cased only in the email case before the domain
      // checks below.
      HashMap<String, String> hm = new HashMap<>();
      String userName = emailView.getText().toString();
      if (GenericUtils.isValidEmail(userName)) {
        userName = userName.toLowerCase();
        hm.put("com.bt.mnie.wispr.shared.AuthenticationType", "email");
        ContentProviderAccessor.setValues(getBaseContext().getApplicationContext(), hm);
      } else {
        hm.put("com.bt.mnie.wispr.shared.AuthenticationType", "subscription");
        ContentProviderAccessor.setValues(getBaseContext().getApplicationContext(), hm);
      }

      // One commit covers every write made since the first-launch commit above.
      editor.commit();
      if (userName.contains("@legacy-mail.example")) {
        AMCHelper.getInstance();
      } else if (userName.contains("@home-mail.example")) {
        AMCHelper.getInstance();
      } else {
        AMCHelper.getInstance();
      }
      // Same hand-off as onLoginSuccessful: the success screen is started with creds_verified=true
      // and this activity finishes.
      Intent setupSuccessScreen = new Intent();
      setupSuccessScreen.putExtra("creds_verified", true);
      setupSuccessScreen.setClass(getBaseContext().getApplicationContext(), SetupSuccessScreen.class);
      presenter.getView().getActivity().startActivity(setupSuccessScreen);
      presenter.getView().getActivity().finish();


    } else {
      // On any error the button comes back, and Login_Connection_Fail is committed as true before
      // a dialog is chosen.
      enableLoginButton();
      editor.putBoolean("Login_Connection_Fail", true);
      editor.commit();
      // Only "http error" responses get code-specific handling; any other error string falls
      // through to the default dialog at the end.
      if (errorCode.equals("http error")) {
        // 31703: wrong username or password
        if (wI.getHttp_error_code().equals("31703")) {
          // Counted before the branch below so the check there can see the third failure in a row.
          attempt++;
        }
        // 31716: service throttled
        if (wI.getHttp_error_code().equals("31716")) {
          showThrottlingDialog();
        } else if (wI.getHttp_error_code().equals("31703")
            && attempt >= 3) {
          attempt--; // showIncorrectDetailsHelpDialog counts this attempt itself
          // With attempt at 0, the first two 31703 errors raise it to 1 and 2 and use the
          // error-file dialog. The third raises it to 3, the decrement makes it 2, and the dialog
          // raises it back to 3, then resets it to 0 and shows the three-times message.
          showIncorrectDetailsHelpDialog();
          AMCHelper.getInstance();
        } else {

          // All other codes look up their dialog content by code under the "DEVAPI" set. A null
          // result falls back to the generic HTTP error using the server's description.
          final DynamicErrorInfo lErrorInfo = ErrorFileParser.getErrorDetail(getBaseContext().getApplicationContext(), wI.getHttp_error_code(), "DEVAPI");
          if (lErrorInfo != null) {
            android.app.AlertDialog.Builder alt_bld = new android.app.AlertDialog.Builder(getBaseContext());

            // Title and message are set only when present and non-empty, so a partial entry still
            // builds a dialog.
            if (lErrorInfo.getAlertTitle() != null && !lErrorInfo.getAlertTitle().equals("")) {
              alt_bld.setTitle(lErrorInfo.getAlertTitle());
            }
            if (lErrorInfo.getAlertMessage() != null && !lErrorInfo.getAlertMessage().equals("")) {
              alt_bld.setMessage(lErrorInfo.getAlertMessage());
            }
            // At most three configured buttons are used: index 0 becomes the negative button, 1
            // the positive and 2 the neutral. Entries beyond three are ignored.
            final ArrayList<ErrorButton> errorButtons = lErrorInfo.getErrorButton();
            if (errorButtons != null && !errorButtons.isEmpty()) {
              alt_bld.setNegativeButton(errorButtons.get(0).getButtonLabel(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // Button action dispatch. "OpenURL" with a non-empty URL opens it. "T2R" with a
                  // non-empty parameter opens the user-group screen, passing the parameter as its
                  // layout extra. "ShowView" maps four known parameters to a More_info_page value.
                  // Any other action, or an empty URL or parameter, just dismisses.
                  if (errorButtons.get(0).getButtonAction().equals("OpenURL") && !errorButtons.get(0).getButtonURLAction().equals("")) {
                    dialog.dismiss();
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(errorButtons.get(0).getButtonURLAction()));
                    getBaseContext().startActivity(browserIntent);
                  } else if (errorButtons.get(0).getButtonAction().equals("T2R") && !errorButtons.get(0).getButtonParameter().equals("")) {
                    Intent intent;
                    if (GenericUtils.isTablet(getBaseContext()))
                      intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
                    else
                      intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
                    intent.putExtra("layout", errorButtons.get(0).getButtonParameter());
                    getBaseContext().startActivity(intent);
                  } else if (errorButtons.get(0).getButtonAction().equals("ShowView") && !errorButtons.get(0).getButtonParameter().equals("")) {
                    Intent intent = null;
                    // Each known parameter opens TR_more_info with its own page key, for example
                    // "BTOMoreHelp" gives "Mobile".
                    if (errorButtons.get(0).getButtonParameter().equals("consBBMoreHelp")) {
                      intent = new Intent(getBaseContext(), TR_more_info.class);
                      intent.putExtra("More_info_page", "homeBB");
                    } else if (errorButtons.get(0).getButtonParameter().equals("BTOMoreHelp")) {
                      intent = new Intent(getBaseContext(), TR_more_info.class);
                      intent.putExtra("More_info_page", "Mobile");
                    } else if (errorButtons.get(0).getButtonParameter().equals("BSubMoreHelp")) {
                      intent = new Intent(getBaseContext(), TR_more_info.class);
                      intent.putExtra("More_info_page", "corp_sub");
                    } else if (errorButtons.get(0).getButtonParameter().equals("PaySubMoreHelp")) {
                      intent = new Intent(getBaseContext(), TR_more_info.class);
                      intent.putExtra("More_info_page", "pay_sub");
                    }
                    // A ShowView parameter outside the four known names leaves intent null, so the
                    // dialog only closes.
                    if (intent != null) {
                      getBaseContext().startActivity(intent);
                    } else {
                      dialog.dismiss();
                    }
                  } else {
                    dialog.dismiss();
                  }
                }
              });
              if (errorButtons.size() > 1) {
                // Same dispatch as the first button, applied to entry 1.
                alt_bld.setPositiveButton(errorButtons.get(1).getButtonLabel(), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    if (errorButtons.get(1).getButtonAction().equals("OpenURL") && !errorButtons.get(1).getButtonURLAction().equals("")) {
                      dialog.dismiss();
                      Intent browserIntent = new Intent();
                      browserIntent.setAction(Intent.ACTION_VIEW);
                      browserIntent.setData(Uri.parse(errorButtons.get(1).getButtonURLAction()));
                      getBaseContext().startActivity(browserIntent);
                    } else if (errorButtons.get(1).getButtonAction().equals("T2R") && !errorButtons.get(1).getButtonParameter().equals("")) {
                      Intent intent;
                      if (GenericUtils.isTablet(getBaseContext()))
                        intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
                      else
                        intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
                      intent.putExtra("layout", errorButtons.get(1).getButtonParameter());
                      getBaseContext().startActivity(intent);
                    } else if (errorButtons.get(1).getButtonAction().equals("ShowView") && !errorButtons.get(1).getButtonParameter().equals("")) {
                      Intent intent = null;
                      if (errorButtons.get(1).getButtonParameter().equals("consBBMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "homeBB");
                      } else if (errorButtons.get(1).getButtonParameter().equals("BTOMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "Mobile");
                      } else if (errorButtons.get(1).getButtonParameter().equals("BSubMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "corp_sub");
                      } else if (errorButtons.get(1).getButtonParameter().equals("PaySubMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "pay_sub");
                      }
                      if (intent != null) {
                        getBaseContext().startActivity(intent);
                      } else {
                        dialog.dismiss();
                      }
                    } else {
                      dialog.dismiss();
                    }
                  }
                });
              }
              if (errorButtons.size() > 2) {
                // Same dispatch again, applied to entry 2.
                alt_bld.setNeutralButton(errorButtons.get(2).getButtonLabel(), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    if (errorButtons.get(2).getButtonAction().equals("OpenURL") && !errorButtons.get(2).getButtonURLAction().equals("")) {
                      dialog.dismiss();
                      Intent browserIntent = new Intent();
                      browserIntent.setAction(Intent.ACTION_VIEW);
                      browserIntent.setData(Uri.parse(errorButtons.get(2).getButtonURLAction()));
                      getBaseContext().startActivity(browserIntent);
                    } else if (errorButtons.get(2).getButtonAction().equals("T2R") && !errorButtons.get(2).getButtonParameter().equals("")) {
                      Intent intent;
                      if (GenericUtils.isTablet(getBaseContext()))
                        intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
                      else
                        intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
                      intent.putExtra("layout", errorButtons.get(2).getButtonParameter());
                      getBaseContext().startActivity(intent);
                    } else if (errorButtons.get(2).getButtonAction().equals("ShowView") && !errorButtons.get(2).getButtonParameter().equals("")) {
                      Intent intent = null;
                      if (errorButtons.get(2).getButtonParameter().equals("consBBMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "homeBB");
                      } else if (errorButtons.get(2).getButtonParameter().equals("BTOMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "Mobile");
                      } else if (errorButtons.get(2).getButtonParameter().equals("BSubMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "corp_sub");
                      } else if (errorButtons.get(2).getButtonParameter().equals("PaySubMoreHelp")) {
                        intent = new Intent(getBaseContext(), TR_more_info.class);
                        intent.putExtra("More_info_page", "pay_sub");
                      }
                      if (intent != null) {
                        getBaseContext().startActivity(intent);
                      } else {
                        dialog.dismiss();
                      }
                    } else {
                      dialog.dismiss();
                    }
                  }
                });
              }
            }
            // This dialog uses the framework android.app.AlertDialog, unlike the AppCompat builder
            // used by createAlertDialog.
            android.app.AlertDialog alert = alt_bld.create();
            alert.show();
          } else {
            GenericUtils.showGenericHttpError(getBaseContext(), wI.getError_description());
          }
        }
      } else {
        // Errors other than "http error" all get the same default dialog, whatever their content.
        GenericUtils.showDefaultWisprErrorDialog(getBaseContext());
      }
    }
  }

  private void showThrottlingDialog() {
    // Shown for code 31716. OK closes the dialog and opens the user-group screen with layout 0.
    android.app.AlertDialog.Builder dilog = new android.app.AlertDialog.Builder(getBaseContext());
    dilog.setTitle(getBaseContext().getResources().getString(R.string.service_throttled_error_title))
        .setMessage(getBaseContext().getResources().getString(R.string.service_throttled_error_message));
    dilog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();
        Intent intent;
        if (GenericUtils.isTablet(getBaseContext()))
          intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
        else
          intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
        intent.putExtra("layout", 0);
        getBaseContext().startActivity(intent);
      }
    });
    dilog.create().show();
  }

  /**
   * Counts this failure itself. On the onLoginFailed path this is the only place attempt changes:
   * the first two failures show the fixed message with "View help" and "OK". The third reaches 3,
   * resets to 0, and shows the three-times string with a single OK that also opens help.
   */
  private void showIncorrectDetailsHelpDialog() {
    String title = getBaseContext().getResources().getString(R.string.Incorrect_Details_three_times_title);
    String message = "Check the details you entered and try again, or view Help if you've forgotten your username or password.";

    android.app.AlertDialog.Builder dilog = new android.app.AlertDialog.Builder(getBaseContext());
    attempt++;
    if (attempt >= 3) {

      attempt = 0;
      message = getBaseContext().getResources().getString(R.string.Incorrect_Details_three_times_message);
      dilog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

          dialog.dismiss();
          Intent intent;
          if (GenericUtils.isTablet(getBaseContext()))
            intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
          else
            intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
          intent.putExtra("layout", 0);
          getBaseContext().startActivity(intent);
        }
      });

    } else {
      dilog.setPositiveButton("View help", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

          dialog.dismiss();
          Intent intent;
          if (GenericUtils.isTablet(getBaseContext()))
            intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
          else
            intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
          intent.putExtra("layout", 0);
          getBaseContext().startActivity(intent);
        }
      }).setNegativeButton("OK", null);
    }
    dilog.setTitle(title);
    dilog.setMessage(message);

    dilog.create().show();
  }

  /**
   * Fixed title and message. "View help" opens the user-group screen with layout 0, and "OK" has a
   * null listener, so it only closes the dialog.
   */
  private void showInElligibleHelpDialog() {
    String title = "Not eligible for free Example Wi-fi";
    String message = "You need to be an Example Broadband customer to use Example Wi-fi for free";

    android.app.AlertDialog.Builder dilog = new android.app.AlertDialog.Builder(getBaseContext());
    dilog.setPositiveButton("View help", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();
        Intent intent;
        if (GenericUtils.isTablet(getBaseContext()))
          intent = new Intent(getBaseContext(), SelectUserGroupActivityTablet.class);
        else
          intent = new Intent(getBaseContext(), SelectUserGroupActivity.class);
        intent.putExtra("layout", 0);
        getBaseContext().startActivity(intent);
      }
    }).setNegativeButton("OK", null);
    dilog.setTitle(title);
    dilog.setMessage(message);

    dilog.create().show();
  }

  @Override
  public void onLoginSuccessful() {

    // Does nothing if the activity is already finishing, so the success screen is not started from
    // a closing login screen.
    if (presenter.getView().getActivity().isFinishing()) {
      return;
    }
    Intent setupSuccessScreen = new Intent();
    setupSuccessScreen.putExtra("creds_verified", true);
    setupSuccessScreen.setClass(getBaseContext().getApplicationContext(), SetupSuccessScreen.class);
    presenter.getView().getActivity().startActivity(setupSuccessScreen);
    presenter.getView().getActivity().finish();
  }

  @Override
  public void onLoginFailed(LoginError error) {
    // The button is re-enabled first, so every failure code leaves the user able to retry.
    enableLoginButton();
    // Three error codes get specific dialogs; any other code shows the generic HTTP error with an
    // empty description.
    switch (error.getErrorCode()) {
      case LOGIN_ERROR_INVALID_USERNAME_PASSWORD:
        showIncorrectDetailsHelpDialog();
        break;
      case LOGIN_ERROR_UPDATE_DEVICEID_FAILED:
        showContactCustomerCareDialog();
        break;
      case LOGIN_ERROR_NOT_EELIGIBLE:
        showInElligibleHelpDialog();
        break;
      default:
        GenericUtils.showGenericHttpError(presenter.getView().getActivity(), "");
        break;
    }
    // AMC Tracking
    AMCHelper.getInstance().trackState("XML Gateway Credential Retrieval Failed", "errortype", "XML Gateway Error Code: " + Integer.toString(error.getCode()));
  }

  private void showContactCustomerCareDialog() {
    // Non-cancelable, so the user has to choose CALL NOW or cancel.
    AlertDialog.Builder alt_bld = new AlertDialog.Builder(getBaseContext());
    String source = "01632960001";
    SpannableString s = new SpannableString(source);
    Linkify.addLinks(s, Linkify.ALL);
    String message = "We are unable to register your device please contact the Example Wi-fi Helpdesk on 01632 960000 opt 2 and opt 2 for help";
    alt_bld.setMessage(message)
      .setCancelable(false).setPositiveButton("CALL NOW",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            intent.setData(Uri.parse("tel:01632 960000"));
            getBaseContext().startActivity(intent);
          }

        })
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });
    AlertDialog alert = alt_bld.create();
    alert.show();
  }

  // Intentionally empty: no development values are prefilled in this build.
  private void setDevValues() {
  }
}
