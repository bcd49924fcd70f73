/*
 * Tests the last setup screen, which sends the home network and its password to the device over
 * HTTP at the address in the device.url system property. setUp starts a StandInDevice of version 3
 * or 4, points device.url at it, joins the phone to the device's network, types a password and
 * presses Next. It then checks that the complete screen opens only after 15 s and that the saved
 * network is gone, and returns the settings the device received for the version tests to check.
 * The failure test uses a JDK HttpServer instead, and also runs once with no network joined at
 * all.
 */
package com.bravoria.connectedcooking.wifi.activities;

import static com.bravoria.connectedcooking.wifi.StartApp.awaitMainLooper;
import static com.bravoria.connectedcooking.wifi.StartApp.idle;
import static com.bravoria.connectedcooking.wifi.StartApp.join;
import static com.bravoria.connectedcooking.wifi.StartApp.next;
import static com.bravoria.connectedcooking.wifi.StartApp.press;
import static com.bravoria.connectedcooking.wifi.StartApp.start;
import static com.bravoria.connectedcooking.wifi.StartApp.text;
import static com.bravoria.connectedcooking.wifi.StartApp.type;
import static com.bravoria.connectedcooking.wifi.StartApp.wifi;
import static com.bravoria.connectedcooking.wifi.activities.DeviceStepsTest.DEVICE;
import static com.bravoria.connectedcooking.wifi.activities.DeviceStepsTest.HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.view.View;

import com.bravoria.connectedcooking.wifi.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Map;

import device.StandInDevice;

/** Setting the device up, against the stand-in device of each hardware version. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFinishActivityTest {

    /** Opens the screen with the device and the home network, as picking the network does. */
    private static Activity finishScreen() throws Exception {
        // The extras use the same keys, "device" and "network", that DeviceStepsTest finds on the
        // intent produced by tapping a home network.
        return start(new Intent(RuntimeEnvironment.getApplication(), DeviceFinishActivity.class)
                .putExtra("device", DEVICE).putExtra("network", HOME));
    }

    /** Sets up a stand-in device of the given version on the phone's network; gives its settings. */
    private static Map<String, String> setUp(int version) throws Exception {
        StandInDevice device = new StandInDevice(version, 0);
        // The property is set before the screen starts, and cleared in finally, so a later test in
        // the same JVM never sees an old address.
        System.setProperty("device.url", device.url());
        try {
            // The configuration is saved under the quoted SSID so that join copies its networkId
            // into the connection info; it is the one configured network that the count further
            // down expects.
            WifiConfiguration joined = new WifiConfiguration();
            joined.SSID = "\"" + DEVICE.SSID + "\"";
            wifi().addNetwork(joined);
            join(DEVICE.SSID, DEVICE.BSSID);
            Activity finish = finishScreen();
            type(finish, R.id.deviceFinishPassword, "home pw&1");
            press(finish, R.string.device_next);
            // Pressing Next hands the work to another thread, so awaitMainLooper polls until that
            // thread posts back; without it the idle calls below could run an empty queue.
            awaitMainLooper();
            // The wait is split as 14900 + 100 ms: just before 15 s nothing is started and the
            // saved network is still there; after the last 100 ms the complete screen opens and
            // the configured list is empty.
            idle(14900);
            assertNull(shadowOf(finish).peekNextStartedActivity());
            assertEquals(1, wifi().getConfiguredNetworks().size());
            idle(100);
            assertEquals(DEVICE.SSID, text(next(finish), R.id.deviceCompleteSsid));
            assertTrue(wifi().getConfiguredNetworks().isEmpty());
            // The return value is read before finally runs, so the settings are taken before the
            // device is stopped.
            return device.settings();
        } finally {
            // Runs even when an assertion fails, so the device and the property never outlive the
            // test.
            device.stop();
            System.clearProperty("device.url");
        }
    }

    @Test
    public void version4TakesTheHomeNetworkInOneWrite() throws Exception {
        Map<String, String> settings = setUp(4);
        // Version 4 gets all four values in one write, with the BSSID kept in HOME's colon form.
        assertEquals("Client", settings.get("mode"));
        assertEquals(HOME.SSID, settings.get("bridgeSSID"));
        assertEquals(HOME.BSSID, settings.get("bridgeBSSID"));
        assertEquals("home pw&1", settings.get("bridgeKey"));
    }

    @Test
    public void version3TakesTheHomeNetworkThroughItsWizard() throws Exception {
        Map<String, String> settings = setUp(3);
        assertEquals("3", settings.get("workMode"));
        assertEquals(HOME.SSID, settings.get("ssid_client"));
        // Version 3 gets the BSSID as 00-11-22-33-44-55, the upper-case dash form of HOME's
        // 00:11:22:33:44:55, plus a Reboot entry.
        assertEquals("00-11-22-33-44-55", settings.get("mac_client"));
        assertEquals("home pw&1", settings.get("pskSecret"));
        assertEquals("Reboot", settings.get("Reboot"));
    }

    /** Presses Next; the setup fails, and the password field and buttons come back. */
    private static void fails() throws Exception {
        // No password is typed, so Next sends an empty field.
        Activity finish = finishScreen();
        press(finish, R.string.device_next);
        // Polls at most 300 times at 100 ms, 30 s in all, running the main looper each round
        // because the failure comes from another thread; it stops as soon as the password layout
        // is visible again.
        for (int i = 0; i < 300 && finish.findViewById(R.id.deviceFinishPasswordLayout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(0);
        }
        // A further 15 s of looper time shows that no later timer opens the complete screen.
        idle(15000);
        assertNull(shadowOf(finish).peekNextStartedActivity());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.deviceFinishPasswordLayout).getVisibility());
        assertTrue(finish.findViewById(R.id.deviceFinishButtonContinue).isClickable());
    }

    @Test
    public void noWifiNetworkNoLoginPathOrAFailedWriteGivesTheFormBack() throws Exception {
        // The phone is on no WiFi network yet, so this first run fails before any HTTP request.
        fails(); // no WiFi network is connected
        join(DEVICE.SSID, DEVICE.BSSID);
        // Two bodies are tried: an empty one and one giving hardware version 4.0 with CRLF; each
        // gets a fresh server.
        for (String probeAnswer : new String[]{"", "hardwareVersion=4.0\r\n"}) {
            // Answers the version probe alone; the login page or the version 4 write fails.
            HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            device.createContext("/", exchange -> {
                byte[] answer = probeAnswer.getBytes();
                // Status is 200 only for a query starting with 1&, and 500 for any other; the body
                // is the same each time, and its byte length is what is declared.
                exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().startsWith("1&") ? 200 : 500, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            device.start();
            // Port 0 lets the OS pick a free port, which getAddress then reports.
            System.setProperty("device.url", "http://127.0.0.1:" + device.getAddress().getPort());
            try {
                fails();
            } finally {
                device.stop(0);
                System.clearProperty("device.url");
            }
        }
    }

    @Test
    public void cancelGoesBackToPickingTheHomeNetwork() throws Exception {
        Activity finish = finishScreen();
        // Cancel opens the screen for picking the home network, which again shows the device's
        // SSID.
        assertEquals(DEVICE.SSID, text(next(press(finish, R.string.device_cancel)), R.id.deviceSetupSsid));
    }
}
