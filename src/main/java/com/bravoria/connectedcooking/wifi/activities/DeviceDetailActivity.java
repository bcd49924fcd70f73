/*
 * Shows the device picked earlier, passed as a ScanResult in the "device" extra, with its SSID and
 * its BSSID uppercased and hyphenated, so that 0a:1b becomes 0A-1B. Cancel returns to
 * MainActivity, and next forwards the same ScanResult to DeviceConnectActivity. Both finish this
 * screen so that back does not return to it.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bravoria.connectedcooking.wifi.R;

public class DeviceDetailActivity extends AppCompatActivity {
    private TextView deviceDetailSsid, deviceDetailMac;
    private ScanResult device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        overridePendingTransition(0, 0);

        // Get device from intent
        device = getIntent().getParcelableExtra("device");

        // Get properties from view
        deviceDetailSsid = findViewById(R.id.deviceDetailSsid);
        deviceDetailMac = findViewById(R.id.deviceDetailMac);

        // Insert ssid into view
        deviceDetailSsid.setText(device.SSID);

        // Insert mac into view (uppercase and hyphens)
        String formattedMac = device.BSSID.toUpperCase().replaceAll(":", "-");
        deviceDetailMac.setText(formattedMac);
    }

    public void cancelActivity(View view) {
        // Go to main activity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void nextActivity(View view) {
        // Go to next activity
        Intent intent = new Intent(this, DeviceConnectActivity.class);
        // DeviceConnectActivity reads this extra under the same key and uses it straight away in
        // onCreate.
        intent.putExtra("device", device);
        startActivity(intent);
        finish();
    }
}
