package com.velralin.wispr.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a WISPr authentication reply: keeps the text of its ResponseCode, ReplyMessage
 * and LogoffURL elements.
 */
public class WISPrResponseHandler extends DefaultHandler {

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

    private StringBuilder builder = new StringBuilder();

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
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // localName is empty when the parser is not namespace aware; qName then holds the name.
        String name = (localName == null || localName.length() == 0) ? qName : localName;
        String text = builder.toString().trim();
        if (RESPONSE_CODE.equals(name)) {
            responseCode = text;
        } else if (REPLY_MESSAGE.equals(name)) {
            replyMessage = text;
        } else if (LOGOFF_URL.equals(name)) {
            logoffURL = text;
        }
        builder.setLength(0);
    }
}
