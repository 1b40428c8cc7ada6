package com.velralin.wispr.logger;

import android.content.Context;

public interface WebLogger {
    String login(String user, String pwd, String url, Context context);

    /**
     * Logs out of bt wifi
     */
    String logout();

}
