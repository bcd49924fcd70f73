/*
 * Stand-in for a part of the phone: Robolectric's WifiManager gives every signal one fixed level,
 * so this shadow, named in robolectric.properties, hands calculateSignalLevel back to Android's own
 * code, as on a phone. The rest of Robolectric's WifiManager stays as it is.
 */
package phone;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(WifiManager.class)
public class ShadowSignalLevel extends ShadowWifiManager {

    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        return Shadow.directlyOn(WifiManager.class, "calculateSignalLevel",
                ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, numLevels));
    }
}
