/*
 * Lists nearby WiFi networks so the user can pick the one to hand to the device. onCreate
 * registers a WiFiScanReceiver for scan-result broadcasts, shows the device from the "device"
 * extra and starts a scan. startScan hides the list and locks the refresh button; the receiver
 * later calls onWiFiListUpdate, which sorts and shows the results and unlocks the button. Tapping
 * a network opens DeviceFinishActivity with both the device and the chosen ScanResult, and
 * onDestroy unregisters the receiver.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoria.connectedcooking.wifi.R;
import com.bravoria.connectedcooking.wifi.adapters.WiFiListComparator;
import com.bravoria.connectedcooking.wifi.adapters.WifiListAdapter;
import com.bravoria.connectedcooking.wifi.listeners.WiFiScanListener;
import com.bravoria.connectedcooking.wifi.receivers.WiFiScanReceiver;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceSetupActivity extends AppCompatActivity implements WiFiScanListener {
    private TextView deviceSetupSsid, deviceSetupMac, deviceSetupStepText;
    private ProgressBar deviceSetupLoading;
    private ListView deviceSetupWiFiList;
    private Button deviceSetupButtonRefresh;
    private Animation fadeInAnimation, fadeOutAnimation;
    private WifiListAdapter wifiListAdapter;
    private WifiManager wifiManager;
    private WiFiScanReceiver wiFiScanReceiver;
    private ScanResult device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setup);
        overridePendingTransition(0, 0);

        // Get device from intent
        device = getIntent().getParcelableExtra("device");

        // Listen for scan results
        wiFiScanReceiver = new WiFiScanReceiver(this, false);
        // The receiver is registered before the scan started at the end of onCreate, so it is
        // already listening when results are broadcast.
        registerReceiver(wiFiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Get WiFiManager and animations
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        // Get properties from view
        deviceSetupSsid = findViewById(R.id.deviceSetupSsid);
        deviceSetupMac = findViewById(R.id.deviceSetupMac);
        deviceSetupStepText = findViewById(R.id.deviceSetupStepText);
        deviceSetupLoading = findViewById(R.id.deviceSetupProgress);
        deviceSetupWiFiList = findViewById(R.id.deviceSetupWiFiList);
        deviceSetupButtonRefresh = findViewById(R.id.deviceSetupButtonRefresh);

        // Insert ssid into view
        deviceSetupSsid.setText(device.SSID);

        // Insert mac into view (uppercase and hyphens)
        String formattedMac = device.BSSID.toUpperCase().replaceAll(":", "-");
        deviceSetupMac.setText(formattedMac);

        wifiListAdapter = new WifiListAdapter(this);
        deviceSetupWiFiList.setAdapter(wifiListAdapter);
        deviceSetupWiFiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceSetupActivity.this, DeviceFinishActivity.class);
                intent.putExtra("device", device);
                // The item is cast back to ScanResult because the adapter holds the scan results
                // added in onWiFiListUpdate.
                intent.putExtra("network", (ScanResult) wifiListAdapter.getItem(position));
                startActivity(intent);
                finish();
            }
        });

        // The view argument is never read, so null is passed for the first scan; the refresh
        // button calls the same method with its view.
        startScan(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister the scan receiver if we have one
        if(wiFiScanReceiver != null) {
            this.unregisterReceiver(wiFiScanReceiver);
        }
    }

    @Override
    public void onWiFiListUpdate(final ArrayList<ScanResult> scanResults) {
        // The fade-out starts at once, but the loader is hidden only in the delayed runnable so
        // the animation can finish first.
        deviceSetupLoading.startAnimation(fadeOutAnimation);

        // Wait 1 second until fade out animation has finished
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceSetupLoading.setVisibility(View.GONE);
                // Clearing first makes each scan replace the list rather than add to it. An empty
                // scan leaves the list hidden and the step text unchanged.
                wifiListAdapter.clear();
                if (scanResults.size() > 0) {
                    // The results are sorted in place with WiFiListComparator before they are
                    // added, so the adapter shows them in that order.
                    Collections.sort(scanResults, new WiFiListComparator());
                    wifiListAdapter.addAll(scanResults);
                    wifiListAdapter.notifyDataSetChanged();
                    deviceSetupStepText.setText(R.string.deviceSetup_stepThreeTextSuccess);
                    deviceSetupWiFiList.setVisibility(View.VISIBLE);
                    deviceSetupWiFiList.refreshDrawableState();
                } else {
                    deviceSetupWiFiList.setVisibility(View.GONE);
                }

                // Enable refresh button again
                deviceSetupButtonRefresh.setClickable(true);
                deviceSetupButtonRefresh.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
            }
        }, 1000);
    }

    public void startScan(View view) {
        // Block refresh button while scanning
        deviceSetupButtonRefresh.setClickable(false);
        deviceSetupButtonRefresh.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextInactive, null));

        // Hide list and show loading indicator till we get our scan results
        deviceSetupWiFiList.setVisibility(View.GONE);
        deviceSetupLoading.startAnimation(fadeInAnimation);
        deviceSetupLoading.setVisibility(View.VISIBLE);

        // Results arrive later through the registered receiver, not from this call.
        wifiManager.startScan();
    }
}
