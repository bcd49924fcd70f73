/*
 * Stand-in for a part of the phone: under Robolectric, Network.openConnection fails (it needs
 * Android's libcore), so this shadow, named in robolectric.properties, opens the connection with
 * the JDK, on this machine's own network.
 */
package phone;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

@Implements(Network.class)
public class ShadowNetworkConnection extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
