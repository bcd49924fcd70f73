/*
 * Tests the screens from the tapped device to the done screen. Each screen except the first is
 * started directly with DEVICE in its intent; the detail test starts from the main screen. The
 * connect tests check what the app saves in WifiManager, then steer the outcome with StartApp's
 * join and supplicant, which send the broadcasts a phone sends. The setup test checks the list of
 * home networks and its refresh. DEVICE and HOME are shared with DeviceFinishActivityTest.
 */
package com.bravoria.connectedcooking.wifi.activities;

import static com.bravoria.connectedcooking.wifi.StartApp.idle;
import static com.bravoria.connectedcooking.wifi.StartApp.join;
import static com.bravoria.connectedcooking.wifi.StartApp.mainScreen;
import static com.bravoria.connectedcooking.wifi.StartApp.network;
import static com.bravoria.connectedcooking.wifi.StartApp.next;
import static com.bravoria.connectedcooking.wifi.StartApp.press;
import static com.bravoria.connectedcooking.wifi.StartApp.rows;
import static com.bravoria.connectedcooking.wifi.StartApp.start;
import static com.bravoria.connectedcooking.wifi.StartApp.supplicant;
import static com.bravoria.connectedcooking.wifi.StartApp.tap;
import static com.bravoria.connectedcooking.wifi.StartApp.text;
import static com.bravoria.connectedcooking.wifi.StartApp.type;
import static com.bravoria.connectedcooking.wifi.StartApp.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.bravoria.connectedcooking.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The device's details, joining it, picking the home network, done. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStepsTest {

    /**
     * Screens show this BSSID as A0-F3-C1-12-34-56: upper case, with dashes for colons.
     */
    static final ScanResult DEVICE = network("TP-LINK_AB12", "a0:f3:c1:12:34:56", -50, "[WPA2-PSK-CCMP][ESS]");
    /**
     * At -40 dBm HOME is stronger than DEVICE at -50, and it shows the top signal icon.
     */
    static final ScanResult HOME = network("Home", "00:11:22:33:44:55", -40, "[WPA2-PSK-CCMP][ESS]");

    /** Opens a screen with the device, as the screen before it does. */
    static Activity screen(Class<? extends Activity> type) throws Exception {
        // Only "device" is passed; the finish screen also needs "network", which
        // DeviceFinishActivityTest adds.
        return start(new Intent(RuntimeEnvironment.getApplication(), type).putExtra("device", DEVICE));
    }

    @Test
    public void detailShowsTheTappedDeviceThenGoesOnOrBack() throws Exception {
        Activity main = mainScreen(HOME, DEVICE);
        // Lets the scan reach the list before tap looks up the row by SSID.
        idle(1000);
        Activity detail = tap(main, R.id.mainWifiList, DEVICE.SSID);
        assertEquals(DEVICE.SSID, text(detail, R.id.deviceDetailSsid));
        assertEquals("A0-F3-C1-12-34-56", text(detail, R.id.deviceDetailMac));
        Activity connect = next(press(detail, R.string.device_next));
        assertEquals("A0-F3-C1-12-34-56", text(connect, R.id.deviceConnectMac));
        // Next finishes the detail screen, so returning to it means starting it again from its own
        // intent, as the next line does.
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class, next(press(start(detail.getIntent()), R.string.device_cancel)).getClass());
    }

    /** Types the password and presses Next on the connect screen. */
    private static Activity connect() throws Exception {
        Activity connect = screen(DeviceConnectActivity.class);
        type(connect, R.id.deviceConnectPassword, "device pw");
        return press(connect, R.string.device_next);
    }

    @Test
    public void joinsTheDeviceWithTheTypedPasswordThenGoesOnToSetup() throws Exception {
        // An entry for the same quoted SSID is already saved; after Next there is still exactly
        // one, with that SSID, so the app does not add a second.
        WifiConfiguration old = new WifiConfiguration();
        old.SSID = "\"" + DEVICE.SSID + "\"";
        wifi().addNetwork(old);
        Activity connect = connect();
        List<WifiConfiguration> saved = wifi().getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertEquals(old.SSID, saved.get(0).SSID);
        // The key is stored in double quotes, the form WifiConfiguration uses for a passphrase.
        assertEquals("\"device pw\"", saved.get(0).preSharedKey);
        assertTrue(saved.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The network enabled last is the saved one, matched by networkId.
        assertEquals(saved.get(0).networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);

        join(DEVICE.SSID, DEVICE.BSSID);
        // One second after the join the success text shows; three more seconds, four in all, and
        // the setup screen opens.
        idle(1000);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.deviceConnectStatusText).getVisibility());
        assertEquals(connect.getString(R.string.deviceSetup_stepTwoSuccess), text(connect, R.id.deviceConnectStatusText));
        idle(3000);
        assertEquals(DEVICE.SSID, text(next(connect), R.id.deviceSetupSsid));

        // An open device's access point is saved without a key.
        press(start(new Intent(RuntimeEnvironment.getApplication(), DeviceConnectActivity.class)
                .putExtra("device", network("TP-LINK_OPEN", "a0:f3:c1:00:00:01", -50, "[ESS]"))), R.string.device_next);
        // Only the open device's entry allows KeyMgmt.NONE; any other entry still saved does not.
        for (WifiConfiguration configuration : wifi().getConfiguredNetworks()) {
            assertEquals(configuration.SSID.equals("\"TP-LINK_OPEN\""), configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        }
    }

    /** The error shows after 1 s; 2 s later the password field and buttons are back. */
    private static void failed(Activity connect) {
        // Called right after the outcome: a failed join leaves nothing saved.
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
        idle(1000);
        assertEquals(connect.getString(R.string.deviceSetup_stepTwoError), text(connect, R.id.deviceConnectStatusText));
        assertEquals(View.VISIBLE, connect.findViewById(R.id.deviceConnectStatusText).getVisibility());
        // While the error shows, Continue cannot be clicked; after two more seconds the text hides
        // and the form is back.
        assertFalse(connect.findViewById(R.id.deviceConnectButtonContinue).isClickable());
        idle(2000);
        assertEquals(View.GONE, connect.findViewById(R.id.deviceConnectStatusText).getVisibility());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.deviceConnectPasswordLayout).getVisibility());
        assertTrue(connect.findViewById(R.id.deviceConnectButtonContinue).isClickable());
        assertTrue(connect.findViewById(R.id.deviceConnectButtonCancel).isClickable());
        assertNull(shadowOf(connect).peekNextStartedActivity());
    }

    @Test
    public void aWrongPasswordOtherAccessPointOrRejectedConfigurationForgetsTheNetwork() throws Exception {
        // Each of the four failures uses a fresh connect screen: completion with no access point
        // known, an authentication error, completion on another BSSID, and a failed add.
        Activity connect = connect();
        // Completed, but the phone knows no access point yet.
        supplicant(SupplicantState.COMPLETED, 0);
        failed(connect);

        connect = connect();
        supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        failed(connect);

        connect = connect();
        // Same SSID but another BSSID still counts as failure, so the access point is matched by
        // BSSID as well.
        join(DEVICE.SSID, "a0:f3:c1:99:99:99");
        failed(connect);

        // The add failure stays set for the rest of this test, so the last connect saves nothing.
        shadowOf(wifi()).setAddNetworkFailure();
        failed(connect());
    }

    @Test
    public void skipsJoiningWhenAlreadyOnTheDeviceAndCancelGoesToMain() throws Exception {
        // With no connection, the screen waits for input, and Cancel goes to main.
        assertEquals(MainActivity.class, next(press(screen(DeviceConnectActivity.class), R.string.device_cancel)).getClass());
        join(DEVICE.SSID, DEVICE.BSSID);
        // Once the phone is on DEVICE's BSSID, the screen finishes during its own setup and starts
        // the setup screen at once.
        Activity connect = screen(DeviceConnectActivity.class);
        assertTrue(connect.isFinishing());
        assertEquals(DEVICE.SSID, text(next(connect), R.id.deviceSetupSsid));
    }

    @Test
    public void setupListsOtherNetworksStrongestFirstRefreshesAndGoesOnWithOne() throws Exception {
        // DEVICE is scanned but not listed, so the list leaves out the device being set up; -40
        // dBm gives icon level 4 and -80 gives level 1.
        shadowOf(wifi()).setScanResults(List.of(network("Office", "00:11:22:33:44:66", -80, ""), DEVICE, HOME));
        Activity setup = screen(DeviceSetupActivity.class);
        idle(1000);
        ListView list = setup.findViewById(R.id.deviceSetupWiFiList);
        assertEquals(List.of("Home icon_wifi_level_4", "Office icon_wifi_level_1"), rows(list));
        assertEquals(setup.getString(R.string.deviceSetup_stepThreeTextSuccess), text(setup, R.id.deviceSetupStepText));

        shadowOf(wifi()).setScanResults(List.of(network("Cafe", "00:11:22:33:44:77", -60, ""), HOME));
        press(setup, R.string.deviceSetup_refresh);
        // Refresh is off until the new results arrive a second later; Cafe at -60 gets level 3.
        assertFalse(setup.findViewById(R.id.deviceSetupButtonRefresh).isClickable());
        idle(1000);
        assertEquals(List.of("Home icon_wifi_level_4", "Cafe icon_wifi_level_3"), rows(list));
        assertTrue(setup.findViewById(R.id.deviceSetupButtonRefresh).isClickable());

        // Tapping Home passes HOME's scan result as the "network" extra, BSSID included.
        Activity finish = tap(setup, R.id.deviceSetupWiFiList, "Home");
        assertEquals(DEVICE.SSID, text(finish, R.id.deviceFinishSsid));
        assertEquals(HOME.BSSID, ((ScanResult) finish.getIntent().getParcelableExtra("network")).BSSID);
    }

    @Test
    public void completeShowsTheDeviceAndGoesBackToMain() throws Exception {
        Activity complete = screen(DeviceCompleteActivity.class);
        assertEquals(DEVICE.SSID, text(complete, R.id.deviceCompleteSsid));
        assertEquals("A0-F3-C1-12-34-56", text(complete, R.id.deviceCompleteMac));
        // Done goes to main and finishes the complete screen.
        assertEquals(MainActivity.class, next(press(complete, R.string.deviceComplete_done)).getClass());
        assertTrue(complete.isFinishing());
    }
}
