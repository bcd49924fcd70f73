/*
 * Lists nearby WiFi networks from a scan and opens a detail screen for a tapped one. onCreate
 * registers a WiFiScanReceiver built with this activity for scan-result broadcasts and starts the
 * first scan. startScan puts the screen into a loading state and asks WifiManager to scan.
 * onWiFiListUpdate, the WiFiScanListener callback, later fills the list or shows an error state
 * and re-enables the scan button. The receiver registered in onCreate is unregistered in
 * onDestroy, and onRestart scans again whenever the activity comes back into view.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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

public class MainActivity extends AppCompatActivity implements WiFiScanListener {

    private Button mainScanButton;
    private ListView mainWifiList;
    private ProgressBar mainLoading;

    /**
     * Registered in onCreate and unregistered in onDestroy, whose null check covers a teardown
     * that happens before registration.
     */
    private WiFiScanReceiver wiFiScanReceiver;
    private WifiListAdapter wifiListAdapter;
    private WifiManager wifiManager;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);
        // Passing 0 for both animations makes this activity appear without a transition.
        this.overridePendingTransition(0, 0);

        this.wiFiScanReceiver = new WiFiScanReceiver(this, true);
        this.registerReceiver(this.wiFiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        this.mainLoading = this.findViewById(R.id.mainLoading);
        this.mainScanButton = this.findViewById(R.id.mainScanButton);

        this.wifiListAdapter = new WifiListAdapter(this);
        this.mainWifiList = this.findViewById(R.id.mainWifiList);
        this.mainWifiList.setAdapter(this.wifiListAdapter);
        this.mainWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, DeviceDetailActivity.class);
                // ScanResult is Parcelable, so the tapped network travels under the "device" key;
                // position i indexes the adapter's sorted list.
                intent.putExtra("device", (ScanResult) wifiListAdapter.getItem(i));
                startActivity(intent);
            }
        });

        // The View argument is never read, so null works for calls made from code rather than from
        // a click.
        this.startScan(null);

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(this.wiFiScanReceiver != null){
            this.unregisterReceiver(this.wiFiScanReceiver);
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Returning from another activity, such as the detail screen, triggers a fresh scan.
        this.startScan(null);
    }

    @Override
    public void onWiFiListUpdate(final ArrayList<ScanResult> wiFiList){

        // The fade-out starts at once, while the list update waits 1000 ms on a Handler bound to
        // the calling thread's looper, so the views change one second after the fade begins.
        this.mainLoading.startAnimation(this.fadeOutAnimation);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mainLoading.setVisibility(View.GONE);
                wifiListAdapter.clear();

                // An empty scan hides the list and shows the error image and error texts instead.
                if(wiFiList.size() > 0) {

                    // Sorts the received list in place, strongest signal first, before the adapter
                    // copies it.
                    Collections.sort(wiFiList, new WiFiListComparator());

                    wifiListAdapter.addAll(wiFiList);
                    // The adapter's clear and addAll do not notify, so this call is what redraws
                    // the rows.
                    wifiListAdapter.notifyDataSetChanged();
                    mainWifiList.setVisibility(View.VISIBLE);
                    mainWifiList.refreshDrawableState();

                    findViewById(R.id.mainErrorImage).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.mainHeader)).setText(R.string.main_headerSuccess);
                    ((TextView) findViewById(R.id.mainText)).setText(R.string.main_textSuccess);

                }else{

                    mainWifiList.setVisibility(View.GONE);
                    findViewById(R.id.mainErrorImage).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.mainHeader)).setText(R.string.main_headerError);
                    ((TextView) findViewById(R.id.mainText)).setText(R.string.main_textError);
                }

                // Both branches end here, re-enabling the button that startScan disabled.
                mainScanButton.setClickable(true);
                mainScanButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
                mainLoading.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void startScan(View view){

        // The button stays unclickable and dimmed until onWiFiListUpdate restores it, so a second
        // scan can't be started from it while one is pending.
        this.mainScanButton.setClickable(false);
        this.mainScanButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextInactive, null));

        // Resets the header, text and error image to their defaults, so a previous error does not
        // linger during the new scan.
        this.findViewById(R.id.mainErrorImage).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.mainHeader)).setText(R.string.main_headerDefault);
        ((TextView) findViewById(R.id.mainText)).setText(R.string.main_textDefault);

        this.mainWifiList.setVisibility(View.GONE);
        this.mainLoading.startAnimation(this.fadeInAnimation);
        this.mainLoading.setVisibility(View.VISIBLE);

        // The return value is not checked; results come back as a SCAN_RESULTS_AVAILABLE_ACTION
        // broadcast to the receiver registered in onCreate.
        this.wifiManager.startScan();

    }

    /**
     * Slides the navigation drawer of the mainLayout DrawerLayout in from the start edge.
     */
    public void showMenu(View view){
        ((DrawerLayout) this.findViewById(R.id.mainLayout)).openDrawer(Gravity.START);
    }

    /**
     * Each navigation entry hands a fixed web address to whichever app handles ACTION_VIEW.
     */
    public void showNavigationLegal(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/#/legal"));
        this.startActivity(browserIntent);
    }

    public void showNavigationDisclaimer(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/#/disclaimer"));
        this.startActivity(browserIntent);
    }

    public void showNavigationPrivacy(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/#/privacy"));
        this.startActivity(browserIntent);
    }

}
