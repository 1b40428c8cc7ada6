/*
 * Robolectric tests that build each engine part directly, with no server and no launch. They pin
 * the bundled defaults' values, the error code of an empty LoginError, and how DisposableManager
 * disposes and accepts requests again.
 */
package com.bt.engine.ssid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.engine.callback.DisposableManager;
import com.bt.engine.login.LoginErrorCodes;
import com.bt.engine.model.LoginError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/** Engine parts: the bundled default settings, login errors, request subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class EnginePartsTest {

    @Test
    public void bundledDefaultSettingsParse() {
        // Parses the settings shipped with the app; every expected value below pins that bundled
        // file's contents.
        BTWifiXmlConfig engine = new ConfigParser(RuntimeEnvironment.getApplication(), null, true).parse();
        assertEquals(10, engine.getOmnitureSampling());
        assertEquals("https://www.hotspot-portal.example:8443/wbacOpen", engine.getAppDirectLoginUrl());
        assertEquals(5, engine.getServices().get(0).getSSIDs().size());
        // Index 4 is the fifth and last SSID of the first service.
        assertEquals(SSID.APType.UNSECURED, engine.getServices().get(0).getSSIDs().get(4).getAPType());
        assertEquals("WISPR", engine.getLoginMethod("WISPR").getName());
    }

    /** LoginDelegate.onLoginFailed switches on the code; LoginHandler leaves it unset for non-HTTP failures. */
    @Test
    public void unrecognisedLoginErrorIsUnknownNotNull() {
        // The error is built with no code set, so the default must already be LOGIN_ERROR_UNKNOWN.
        assertEquals(LoginErrorCodes.LOGIN_ERROR_UNKNOWN, new LoginError().getErrorCode());
    }

    @Test
    public void disposeDropsHeldRequestsAndANewSetStarts() {
        Disposable first = Disposables.empty();
        DisposableManager.add(first);
        // One dispose must reach every request added before it.
        DisposableManager.dispose();
        assertTrue(first.isDisposed());

        Disposable next = Disposables.empty();
        // A request added after a dispose must stay live until the next dispose, so the manager is
        // usable again after clearing.
        DisposableManager.add(next);
        assertFalse(next.isDisposed());
        DisposableManager.dispose();
        assertTrue(next.isDisposed());
    }
}
