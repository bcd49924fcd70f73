/*
 * Gates entry to MainActivity on three conditions: WiFi on, the coarse location permission granted
 * and the network location provider enabled. onCreate switches WiFi on if needed, then uses a
 * dialog to ask for whichever of permission or location is missing first. Permission answers come
 * back to onRequestPermissionsResult under request code 666, and returns from the location
 * settings screen come back to onActivityResult under 667. Each path re-checks its conditions and
 * either calls nextActivity or shows the relevant dialog again. nextActivity fades out the loader,
 * starts MainActivity and finishes this activity.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravoria.connectedcooking.wifi.R;

public class SplashActivity extends AppCompatActivity{

    private LocationManager locationManager;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_splash);
        this.overridePendingTransition(0, 0);

        // On versions after FROYO the main thread's StrictMode policy is set to permit all
        // operations, so nothing run on it is flagged.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Context context = this.getApplicationContext();
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        this.findViewById(R.id.splashLoading).startAnimation(this.fadeInAnimation);
        this.findViewById(R.id.splashLoading).setVisibility(View.VISIBLE);

        // Enable WiFi if needed. WiFi comes on a moment later, so an accepted request counts as on.
        boolean wifiEnabled = this.wifiManager.isWifiEnabled();
        if(!wifiEnabled){
            wifiEnabled = this.wifiManager.setWifiEnabled(true);
        }

        // Permission is asked before location: the location dialog is shown here only when
        // permission is already granted; otherwise the permission result handler reaches it later.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.showPermissionDialog();
        }else if(!this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            this.showLocationDialog();
        }

        // onCreate moves on directly only when WiFi is on or its switch-on was accepted, location
        // is enabled and permission is granted; otherwise onCreate stops here.
        if(wifiEnabled && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            this.nextActivity();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 666 is the code passed by showPermissionDialog. An empty grantResults, as on a
            // cancelled request, counts as a denial and brings the permission dialog back, so the
            // user is asked again until they grant it.
            case 666: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // With permission granted, the location provider is the remaining check on
                    // this path.
                    if(this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                        this.nextActivity();
                    }else{
                        this.showLocationDialog();
                    }

                } else {
                    this.showPermissionDialog();
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // 667 is the code used by showLocationDialog. resultCode is ignored; provider state
            // and permission are read directly again, and the dialog reappears if either is still
            // missing.
            case 667: {
                if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.nextActivity();
                }else{
                    this.showLocationDialog();
                }
                return;
            }
        }
    }

    protected void nextActivity(){

        // Both delays count from the same moment: the loader starts fading out at 3000 ms and is
        // hidden at 3850 ms, leaving 850 ms between them for the fade.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.splashLoading).startAnimation(fadeOutAnimation);
            }
        }, 3000);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.splashLoading).setVisibility(View.GONE);

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                SplashActivity.this.startActivity(intent);

                SplashActivity.this.finish();

            }
        }, 3850);

    }

    /**
     * The dialog has only a positive button, which requests the permission with code 666; the
     * answer arrives in onRequestPermissionsResult.
     */
    protected void showPermissionDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.main_permissionDialogText);
        dialogBuilder.setPositiveButton(R.string.main_permissionDialogYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 666);
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    protected void showLocationDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.main_locationDialogText);
        // Opens the system location settings for result 667, which onActivityResult handles.
        dialogBuilder.setPositiveButton(R.string.main_locationDialogYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                SplashActivity.this.startActivityForResult(intent, 667);
            }
        });
        // Declining finishes the splash activity without starting MainActivity.
        dialogBuilder.setNegativeButton(R.string.main_locationDialogNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
