/*
 * Stand-in for the device's Wi-Fi service, saved-network side: since Android 8 an app may neither
 * update nor remove a network that another app (or the user) saved. Robolectric's ShadowWifiManager
 * refuses the update of a network marked with setUpdateNetworkPermission(id, false) but always
 * removes it; this shadow refuses that removal too. Used via @Config(shadows = ...).
 */
package standin.android;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.BitSet;

@Implements(WifiManager.class)
public class ShadowWifiManagerForeignNetworks extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean removeNetwork(int netId) {
        BitSet readOnly = ReflectionHelpers.getField(this, "readOnlyNetworkIds");
        return !readOnly.get(netId) && super.removeNetwork(netId);
    }
}
