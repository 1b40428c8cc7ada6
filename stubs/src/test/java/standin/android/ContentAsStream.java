/*
 * Stand-in for the device's URLConnection.getContent(): on Android an image reply comes back as
 * its InputStream (libcore has no image content handlers), while the test JVM's java.desktop module
 * turns it into an AWT image source. DistroTileProviderTransparent casts getContent() to an
 * InputStream, so the JVM that runs the tests answers as a device does. The JVM takes one content
 * handler factory only, so install() sets it once (a JVM-wide flag: each Robolectric sandbox loads
 * this class anew).
 */
package standin.android;

import java.net.ContentHandler;
import java.net.URLConnection;

public final class ContentAsStream {

    private ContentAsStream() {
    }

    public static synchronized void install() {
        if (System.getProperty("standin.contentAsStream") == null) {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
            System.setProperty("standin.contentAsStream", "installed");
        }
    }
}
