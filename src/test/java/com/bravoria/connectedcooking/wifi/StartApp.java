package com.bravoria.connectedcooking.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the phone's part for the app under Robolectric, and no more. It launches the
 * manifest's launcher activity, answers Yes to the permission dialog and grants it, has the network
 * location provider on, lets the splash timers run, answers each scan with the networks of the file
 * that -Dnetworks names (one a line: SSID,BSSID,level in dBm,capabilities) and prints the main
 * screen. Given -Ddevice=SSID -DdevicePassword=... -Dhome=SSID -DhomePassword=..., it then taps and
 * types as a person does, joins the device's network when the app asks, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        List<ScanResult> networks = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("networks")))) {
            String[] fields = line.split(",", 4);
            if (fields.length == 4) {
                networks.add(network(fields[0], fields[1], Integer.parseInt(fields[2].trim()), fields[3]));
            }
        }
        Activity main = mainScreen(networks.toArray(new ScanResult[0]));
        if (networks.isEmpty()) {
            // A phone reports an empty scan too; Robolectric sends nothing then.
            main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        print(main, R.id.mainHeader, R.id.mainText, R.id.mainWifiList);
        String device = System.getProperty("device");
        if (device == null) {
            return;
        }
        Activity detail = print(tap(main, R.id.mainWifiList, device), R.id.deviceDetailSsid, R.id.deviceDetailMac);
        Activity connect = print(next(press(detail, R.string.device_next)), R.id.deviceConnectSsid);
        type(connect, R.id.deviceConnectPassword, System.getProperty("devicePassword", ""));
        press(connect, R.string.device_next);
        ScanResult joined = connect.getIntent().getParcelableExtra("device");
        join(joined.SSID, joined.BSSID);
        print(connect, R.id.deviceConnectStatusText);
        idle(4000);
        Activity setup = print(next(connect), R.id.deviceSetupStepText, R.id.deviceSetupWiFiList);
        Activity finish = print(tap(setup, R.id.deviceSetupWiFiList, System.getProperty("home")), R.id.deviceFinishSsid);
        type(finish, R.id.deviceFinishPassword, System.getProperty("homePassword", ""));
        press(finish, R.string.device_next);
        awaitMainLooper();
        idle(15000);
        print(next(finish), R.id.deviceCompleteSsid, R.id.deviceCompleteMac);
    }

    /** A scan result as the phone reports it. */
    public static ScanResult network(String ssid, String bssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.capabilities = capabilities;
        result.frequency = 2437;
        return result;
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Launches the app with the location provider on and the given scan, and passes the gate. */
    public static Activity mainScreen(ScanResult... networks) throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(wifi()).setScanResults(List.of(networks));
        Activity splash = launch();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The phone's permission controller takes the request, and the person allows it.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(3850);
        return next(splash);
    }

    /** Starts the activity that the manifest names as the launcher, as the phone's launcher does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that an intent names, as the phone does. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last, or gives null. */
    public static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs what the main looper holds now, then lets it run for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses the view that shows the given text. */
    public static Activity press(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(view -> !((TextView) view).getText().toString().equals(activity.getString(text)));
        views.get(0).performClick();
        idle(0);
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the row of a WiFi list that shows the given name and starts what it opens. */
    public static Activity tap(Activity activity, int id, String name) throws Exception {
        ListView list = activity.findViewById(id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ScanResult) list.getAdapter().getItem(i)).SSID.equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return next(activity);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The phone joins the network that the app saved for this SSID and reports it complete. */
    public static void join(String ssid, String bssid) {
        WifiInfo info = wifi().getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        for (WifiConfiguration configuration : wifi().getConfiguredNetworks()) {
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                shadowOf(info).setNetworkId(configuration.networkId);
            }
        }
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            }
        }
        supplicant(SupplicantState.COMPLETED, 0);
    }

    /** Sends the supplicant's state change as the phone does, with an error code when not 0. */
    public static void supplicant(SupplicantState state, int error) {
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
        if (error != 0) {
            intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
    }

    /** Waits, for 30 s at most, until the app's own thread hands work to the main looper. */
    public static void awaitMainLooper() throws InterruptedException {
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
    }

    /** Each row of a WiFi list: its name and the signal icon that it shows. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int icon = shadowOf(((ImageView) row.findViewById(R.id.wifiItemStrength)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.wifiItemName)).getText() + " " + list.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity print(Activity activity, int... ids) {
        idle(1000);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (int id : ids) {
            if (activity.findViewById(id) instanceof ListView) {
                rows((ListView) activity.findViewById(id)).forEach(row -> System.out.println("  " + row));
            } else {
                System.out.println(text(activity, id));
            }
        }
        return activity;
    }
}
