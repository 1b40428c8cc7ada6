package com.peltario.login;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.bt.engine.utils.UserDetailsStorageAndRetrieval;
import com.bt.mnie.welcomescreens.SetupSuccessScreen;
import com.bt.mnie.wispr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class LoginActivityTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    private static LoginActivity login() {
        launch(null);
        return (LoginActivity) next();
    }

    private static void signIn(LoginActivity login, String user, String password) {
        login.emailView.setText(user);
        login.passwordView.setText(password);
        tap(login.emailSignInButton);
    }

    @Test
    public void signsInAgainstTheAccountApi() {
        LoginActivity login = login();
        signIn(login, "alice.green@home-mail.example", "");
        assertNull(nextIntent());
        signIn(login, " Alice.Green@home-mail.example ", "Garden-42");
        await(login::isFinishing);
        Intent success = nextIntent();
        assertEquals(SetupSuccessScreen.class.getName(), success.getComponent().getClassName());
        assertTrue(success.getBooleanExtra("creds_verified", false));
        HashMap<String, String> stored = UserDetailsStorageAndRetrieval.retieveAndDecrypt(app());
        assertEquals("agreen.h4821@hotspot.example", stored.get(app().getString(R.string.HashMapUsernameKey)));
        assertEquals("q7Rt2mWx", stored.get(app().getString(R.string.HashMapPasswordKey)));
        assertEquals("https://portal.example:8443/wbacOpen", prefs().getString("SecurityURL", ""));
    }
}
