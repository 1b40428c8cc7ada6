package com.velralin.wispr.handler;

/**
 * SAX handler for a WISPr authentication reply: keeps the text of its ResponseCode, ReplyMessage
 * and LogoffURL elements.
 */
public class WISPrResponseHandler extends WISPrElementHandler {

    private static final String RESPONSE_CODE = "ResponseCode";
    private static final String REPLY_MESSAGE = "ReplyMessage";
    private static final String LOGOFF_URL = "LogoffURL";

    /**
     * 255 (access gateway internal error) until the reply gives a code.
     */
    private String responseCode = "255";
    private String replyMessage = "";
    /**
     * Null when the reply has none, so that saving it leaves the default logout URL in use.
     */
    private String logoffURL = null;

    public String getResponseCode() {
        return responseCode;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getLogoffURL() {
        return logoffURL;
    }

    @Override
    protected void element(String name, String text) {
        if (RESPONSE_CODE.equals(name)) {
            responseCode = text;
        } else if (REPLY_MESSAGE.equals(name)) {
            replyMessage = text;
        } else if (LOGOFF_URL.equals(name)) {
            logoffURL = text;
        }
    }
}
