package com.velralin.wispr.handler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base for WISPr messages: hands the trimmed text of each element to element().
 */
abstract class WISPrElementHandler extends DefaultHandler {

    private final StringBuilder builder = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // localName is empty when the parser is not namespace aware; qName then holds the name.
        element((localName == null || localName.length() == 0) ? qName : localName, builder.toString().trim());
        builder.setLength(0);
    }

    protected abstract void element(String name, String text);
}
