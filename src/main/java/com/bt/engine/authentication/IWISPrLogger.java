package com.bt.engine.authentication;

import android.content.Context;

/**
 * Hotspot login and logout contract; both calls report their outcome as a status String.
 */
public interface IWISPrLogger {
    /**
     * Logs in current user using wispr logger.
     *
     * @param username Username for logging in
     * @param password password for logging in
     * @param SSID     ssid under which login is to be performed.
     * @param appContext application context.
     * @return login status
     */
    String login(String username, String password, final String SSID, final Context appContext);

    /**
     * <p>
     * logs out current user from hotspot
     * </p>
     *
     * @return logout status
     */
    String logout();
}
