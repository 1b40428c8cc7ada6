package com.velralin.wispr.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a WISPr message such as the logoff reply: keeps the text of its MessageType and
 * ResponseCode elements. Both are empty when the message has none.
 */
public class WISPrInfoHandler extends DefaultHandler {

    private static final String MESSAGE_TYPE = "MessageType";
    private static final String RESPONSE_CODE = "ResponseCode";

    private String messageType = "";
    private String responseCode = "";

    private StringBuilder builder = new StringBuilder();

    public String getMesageType() {
        return messageType;
    }

    public String getResponseCode() {
        return responseCode;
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
        if (MESSAGE_TYPE.equals(name)) {
            messageType = text;
        } else if (RESPONSE_CODE.equals(name)) {
            responseCode = text;
        }
        builder.setLength(0);
    }
}
