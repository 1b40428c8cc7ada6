/*
 * Hosts the email and password login screen. It supplies LoginPresenter and LoginDelegate as the
 * presenter and delegate that its base class works with, and it inflates the login layout. It
 * locks the screen to portrait unless the device counts as a tablet, and it acts as its own
 * LoginView, handing itself back through getActivity.
 */
package com.peltario.login;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.peltario.common.BaseDelegationActivity;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseDelegationActivity<LoginContract.LoginView, LoginPresenter, LoginDelegate> implements LoginContract.LoginView{

    @BindView(R.id.toolbar_include)
    protected Toolbar loginToolbar;

    // UI references.
    @BindView(R.id.email)
    protected EditText emailView;

    @BindView(R.id.password)
    protected EditText passwordView;

    @BindView(R.id.email_sign_in_button)
    protected Button emailSignInButton;

    /**
     * Builds a fresh presenter on every call.
     */
    @NonNull
    @Override
    protected LoginPresenter getPresenterInstance() {
        return new LoginPresenter();
    }

    /**
     * The layout is inflated before super.onCreate, so its views already exist when the base
     * class's onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set up the login form.
        setContentView(R.layout.activity_login);
        setSupportActionBar(loginToolbar);
        super.onCreate(savedInstanceState);

        // A stored isTablet preference wins when present; otherwise GenericUtils.isTablet supplies
        // the default. So a device with no stored flag that is not a tablet is locked to portrait,
        // while tablets keep free rotation.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTablet",GenericUtils.isTablet(getApplicationContext()))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected LoginDelegate instantiateDelegateInstance() {
        return new LoginDelegate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onLoginCompledted() {
    }

    @Override
    public void onLoginStarted() {
    }

    /**
     * Returns the concrete activity, so callers holding only the LoginView interface can still use
     * it as an Android context.
     */
    @Override
    public LoginActivity getActivity() {
        return this;
    }

}
