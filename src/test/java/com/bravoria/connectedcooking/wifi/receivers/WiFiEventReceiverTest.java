/*
 * Sends supplicant-state broadcasts to WiFiEventReceiver under Robolectric and checks which
 * listener callbacks each one sets off. The listener writes each callback as a word into a shared
 * buffer. The receive helper clears that buffer, delivers one intent carrying a state and an error
 * code, and returns the recorded words, so each assertion sees only its own broadcast.
 */
package com.bravoria.connectedcooking.wifi.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.bravoria.connectedcooking.wifi.listeners.WiFiEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The supplicant states that WiFiEventReceiver turns into callbacks, and those it passes over. */
@RunWith(RobolectricTestRunner.class)
public class WiFiEventReceiverTest {

    private final StringBuilder calls = new StringBuilder();

    private final WiFiEventReceiver receiver = new WiFiEventReceiver(new WiFiEventListener() {
        public void onWiFiConnected() { calls.append("connected "); }
        public void onWiFiDisconnected() { calls.append("disconnected "); }
        public void onWiFiAuthenticationError() { calls.append("authentication "); }
    });

    private String receive(SupplicantState state, int error) {
        calls.setLength(0);
        // The Parcelable cast picks the putExtra overload that stores the state as a Parcelable
        // extra.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
        // Trimming drops the trailing space, so no callback gives "" and two callbacks give
        // "disconnected authentication".
        return calls.toString().trim();
    }

    @Test
    public void mapsCompletedDisconnectedAndTheAuthenticationError() {
        assertEquals("connected", receive(SupplicantState.COMPLETED, 0));
        assertEquals("disconnected", receive(SupplicantState.DISCONNECTED, 0));
        assertEquals("", receive(SupplicantState.ASSOCIATING, 0));
        // DISCONNECTED with an authentication error fires both callbacks, disconnected first.
        assertEquals("disconnected authentication", receive(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING));
    }
}
