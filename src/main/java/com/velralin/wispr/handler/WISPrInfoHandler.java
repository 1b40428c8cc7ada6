package com.velralin.wispr.handler;

/**
 * SAX handler for a WISPr message such as the logoff reply: keeps the text of its MessageType and
 * ResponseCode elements. Both are empty when the message has none.
 */
public class WISPrInfoHandler extends WISPrElementHandler {

    private static final String MESSAGE_TYPE = "MessageType";
    private static final String RESPONSE_CODE = "ResponseCode";

    private String messageType = "";
    private String responseCode = "";

    public String getMesageType() {
        return messageType;
    }

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    protected void element(String name, String text) {
        if (MESSAGE_TYPE.equals(name)) {
            messageType = text;
        } else if (RESPONSE_CODE.equals(name)) {
            responseCode = text;
        }
    }
}
