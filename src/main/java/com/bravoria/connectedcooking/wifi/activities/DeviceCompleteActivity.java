/*
 * Shows the last screen of the device flow. It reads the ScanResult passed as the "device" extra
 * and displays its SSID and its BSSID in uppercase with hyphens. Cancel returns to MainActivity
 * and finishes this screen, so back does not reopen it.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bravoria.connectedcooking.wifi.R;

public class DeviceCompleteActivity extends AppCompatActivity {
    private TextView deviceCompleteSsid, deviceCompleteMac;
    private ScanResult device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_complete);
        // Passing zero for both animation resources turns off the transition when this screen
        // opens.
        overridePendingTransition(0, 0);

        // Get device from intent
        device = getIntent().getParcelableExtra("device");

        // Get properties from view
        deviceCompleteSsid = findViewById(R.id.deviceCompleteSsid);
        deviceCompleteMac = findViewById(R.id.deviceCompleteMac);

        // Insert ssid into view
        deviceCompleteSsid.setText(device.SSID);

        // Insert mac into view (uppercase and hyphens)
        String formattedMac = device.BSSID.toUpperCase().replaceAll(":", "-");
        deviceCompleteMac.setText(formattedMac);
    }

    public void cancelActivity(View view) {
        // Go to main activity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
