/*
 * Stand-in for the device's Google Play services: a Robolectric shadow of the
 * availability check, answering SUCCESS as a device with Play services installed does. Used by the
 * start command and the tests that need it; Splash's own check stays as written, and without this
 * shadow it answers SERVICE_INVALID as Robolectric gives it.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
