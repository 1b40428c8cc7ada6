package com.velralin.wispr.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

class RemoveHttpsRedirectHandler extends DefaultRedirectHandler {

    private static String TAG = RemoveHttpsRedirectHandler.class.getCanonicalName();

    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        URI redirectedUrl = super.getLocationURI(response, context);
        String url = redirectedUrl.toString();
        if (url.startsWith("https")) {
            url = url.replaceFirst("https", "http");
        }
        try {
            redirectedUrl = new URI(url);
        } catch (URISyntaxException e) {
            // If the rewritten text no longer parses as a URI, null is returned instead of
            // throwing.
            redirectedUrl = null;
        }
        return redirectedUrl;
    }
}
