/*
 * Joins the phone to the device's own WiFi network. onCreate shows the device from the "device"
 * extra; if the phone is already on that BSSID it jumps straight to DeviceSetupActivity, otherwise
 * it registers a WiFiEventReceiver for supplicant state changes. onConnect builds a
 * WifiConfiguration from the typed password, replaces any saved network with the same SSID, then
 * adds and enables the new one and sets the connecting flag. The receiver then calls
 * onWiFiConnected or onWiFiAuthenticationError. Both act only while that flag is set and clear it:
 * success moves on to setup after a delay, and failure forgets the network and reopens the
 * password form.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoria.connectedcooking.wifi.R;
import com.bravoria.connectedcooking.wifi.listeners.WiFiEventListener;
import com.bravoria.connectedcooking.wifi.receivers.WiFiEventReceiver;

import java.util.Collections;
import java.util.List;

public class DeviceConnectActivity extends AppCompatActivity implements WiFiEventListener {
    private TextView deviceConnectSsid, deviceConnectMac, deviceConnectStatusText;
    private TextInputLayout deviceConnectPasswordLayout;
    private WifiManager wifiManager;
    private EditText deviceConnectPassword;
    private ProgressBar deviceConnectProgress;
    private Button deviceConnectButtonCancel, deviceConnectButtonContinue;
    private ImageView deviceConnectStatusImage;
    private ScanResult device;
    private WiFiEventReceiver wiFiEventReceiver;
    /**
     * Only true between onConnect and its first success or failure; the WiFi callbacks do nothing
     * while it is false.
     */
    private boolean connecting;
    /**
     * Id returned by addNetwork in onConnect. The error handler removes this id so that a failed
     * configuration does not stay saved on the phone.
     */
    private int networkId;
    /**
     * Loaded once in onCreate and reused by the success and error callbacks.
     */
    private Animation fadeInAnimation, fadeOutAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        overridePendingTransition(0, 0);

        // Get device from intent
        device = getIntent().getParcelableExtra("device");

        // Get WiFiManager and animations
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        // Get properties from view
        deviceConnectSsid = findViewById(R.id.deviceConnectSsid);
        deviceConnectMac = findViewById(R.id.deviceConnectMac);
        deviceConnectPasswordLayout = findViewById(R.id.deviceConnectPasswordLayout);
        deviceConnectPassword = findViewById(R.id.deviceConnectPassword);
        deviceConnectProgress = findViewById(R.id.deviceConnectProgress);
        deviceConnectStatusImage = findViewById(R.id.deviceConnectStatusImage);
        deviceConnectStatusText = findViewById(R.id.deviceConnectStatusText);
        deviceConnectButtonCancel = findViewById(R.id.deviceConnectButtonCancel);
        deviceConnectButtonContinue = findViewById(R.id.deviceConnectButtonContinue);

        // Insert ssid into view
        deviceConnectSsid.setText(device.SSID);

        // Insert mac into view (uppercase and hyphens)
        String formattedMac = device.BSSID.toUpperCase().replaceAll(":", "-");
        deviceConnectMac.setText(formattedMac);

        // Focus on password input
        deviceConnectPassword.requestFocus();

        // Show the soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // If we're already connected
        WifiInfo currentNetwork = wifiManager.getConnectionInfo();
        // The check compares BSSIDs, so it matches this exact access point and not just any
        // network with the same name. getBSSID can return null when there is no connection, hence
        // the null checks before equals.
        if (currentNetwork != null && currentNetwork.getBSSID() != null && currentNetwork.getBSSID().equals(device.BSSID)) {
            Intent intent = new Intent(this, DeviceSetupActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
            finish();
        } else {
            // Listen for connection events
            wiFiEventReceiver = new WiFiEventReceiver(this);
            // The receiver is registered only on this branch, so onDestroy has to check it for
            // null before unregistering.
            this.registerReceiver(wiFiEventReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister the connection receiver if we have one
        if(wiFiEventReceiver != null) {
            this.unregisterReceiver(wiFiEventReceiver);
        }
    }

    @Override
    public void onWiFiConnected() {
        // Check if connection was successful
        if (this.connecting) {
            WifiInfo currentNetwork = wifiManager.getConnectionInfo();
            // A completed connection to some other access point counts as a failure for this
            // device and goes through the error handler.
            if (currentNetwork != null && currentNetwork.getBSSID() != null && currentNetwork.getBSSID().equals(device.BSSID)) {
                // Cleared so that a repeated completed event opens the setup screen only once.
                this.connecting = false;
                // The progress bar starts fading out but stays visible, so the fade can play; the
                // 1 second runnable below hides it afterwards.
                deviceConnectProgress.startAnimation(fadeOutAnimation);
                deviceConnectProgress.setVisibility(View.VISIBLE);
                deviceConnectStatusImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_status_success));
                deviceConnectStatusImage.setColorFilter(ContextCompat.getColor(this, R.color.success), PorterDuff.Mode.SRC_IN);
                deviceConnectStatusText.setText(R.string.deviceSetup_stepTwoSuccess);

                // Wait 1 second then fade in status message
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceConnectProgress.setVisibility(View.GONE);
                        deviceConnectStatusImage.setVisibility(View.VISIBLE);
                        deviceConnectStatusText.setVisibility(View.VISIBLE);
                        deviceConnectStatusImage.startAnimation(fadeInAnimation);
                        deviceConnectStatusText.startAnimation(fadeInAnimation);
                    }
                }, 1000);

                // Wait 4 seconds then go to setup screen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing opens once the user has left this screen during the wait.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(DeviceConnectActivity.this, DeviceSetupActivity.class);
                        // DeviceSetupActivity reads the device under the same "device" key.
                        intent.putExtra("device", device);
                        startActivity(intent);
                        finish();
                    }
                }, 4000);
            } else {
                // Abort if networks don't match
                this.onWiFiAuthenticationError();
            }
        }
    }

    @Override
    public void onWiFiAuthenticationError() {
        // Defaults to show a status message when there was an error
        if (this.connecting) {
            // Clearing the flag first makes any later connected or error event do nothing, so the
            // network is removed and the timers are set only once.
            this.connecting = false;

            // Disconnect and forget the failed network
            wifiManager.disconnect();
            wifiManager.removeNetwork(this.networkId);

            deviceConnectProgress.startAnimation(fadeOutAnimation);
            deviceConnectStatusImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_status_error));
            deviceConnectStatusImage.setColorFilter(ContextCompat.getColor(this, R.color.error), PorterDuff.Mode.SRC_IN);
            deviceConnectStatusText.setText(R.string.deviceSetup_stepTwoError);

            // Posting through runOnUiThread creates each Handler on the main thread, so its
            // delayed runnable runs there and may touch the views.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After 1 second show the error status image and text and hide progress
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceConnectProgress.setVisibility(View.GONE);
                            deviceConnectStatusImage.setVisibility(View.VISIBLE);
                            deviceConnectStatusText.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }
            });

            // This delay also counts from the error. The error status is therefore shown from 1
            // second to 3 seconds, after which the password form and both buttons come back.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After 3 seconds hide image and text and re enable controls
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceConnectStatusImage.setVisibility(View.GONE);
                            deviceConnectStatusText.setVisibility(View.GONE);
                            deviceConnectPasswordLayout.setVisibility(View.VISIBLE);
                            deviceConnectButtonCancel.setClickable(true);
                            deviceConnectButtonCancel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
                            deviceConnectButtonContinue.setClickable(true);
                            deviceConnectButtonContinue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
                        }
                    }, 3000);
                }
            });
        }
    }

    @Override
    public void onWiFiDisconnected() {

    }

    public void cancelActivity(View view) {
        // Go to main activity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onConnect(View view) {
        // Hide password layout
        deviceConnectPasswordLayout.setVisibility(View.GONE);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);

        // Show loading
        deviceConnectProgress.startAnimation(fadeInAnimation);
        deviceConnectProgress.setVisibility(View.VISIBLE);

        // Disable controls
        deviceConnectButtonCancel.setClickable(false);
        deviceConnectButtonCancel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextInactive, null));
        deviceConnectButtonContinue.setClickable(false);
        deviceConnectButtonContinue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextInactive, null));

        // Create new configuration for provision network
        WifiConfiguration conf = new WifiConfiguration();
        conf.status = WifiConfiguration.Status.CURRENT;
        conf.priority = 99999;
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes; an unquoted value
        // is read as hex.
        conf.SSID = "\"" + device.SSID + "\"";

        // Configuration for WPA network
        if (device.capabilities.contains("WPA")) {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            // The quotes mark the key as an ASCII passphrase rather than hex. An empty field gives
            // an empty quoted passphrase.
            conf.preSharedKey = "\"" + deviceConnectPassword.getText().toString() + "\"";
        } else {
            // Open network
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // Remove old connection
        List<WifiConfiguration> wifis = wifiManager.getConfiguredNetworks();
        // Null when WiFi is off or the list can't be read; then there is nothing to remove.
        for (WifiConfiguration wifi : wifis != null ? wifis : Collections.<WifiConfiguration>emptyList()) {
            // Saved SSIDs carry quotes, so they are stripped before a case-insensitive compare.
            // Only the first match is removed and the configuration saved before the loop stops.
            if (wifi.SSID.replace("\"", "").equalsIgnoreCase(this.device.SSID)) {
                wifiManager.removeNetwork(wifi.networkId);
                wifiManager.saveConfiguration();
                break;
            }
        }

        // addNetwork returns -1 when the configuration is rejected.
        this.networkId = wifiManager.addNetwork(conf);
        // The flag is set before the branch because the failure path calls
        // onWiFiAuthenticationError, which does nothing unless this flag is true.
        this.connecting = true;

        if (this.networkId != -1) {
            // Disconnect from current network
            wifiManager.disconnect();

            // Connect to selected network
            wifiManager.enableNetwork(this.networkId, true);
        } else {
            // Abort and delay during animations
            this.onWiFiAuthenticationError();
        }
    }
}
