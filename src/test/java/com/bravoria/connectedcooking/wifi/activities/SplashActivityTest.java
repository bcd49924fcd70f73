/*
 * Tests the splash screen. It turns WiFi on and asks for coarse location through a dialog and
 * request code 666. It then asks to turn on the network location provider through a dialog and a
 * settings request with code 667. Only then does it show a spinner and open the main screen. Each
 * step is answered by hand, as StartApp.mainScreen does when the provider is already on.
 */
package com.bravoria.connectedcooking.wifi.activities;

import static com.bravoria.connectedcooking.wifi.StartApp.idle;
import static com.bravoria.connectedcooking.wifi.StartApp.launch;
import static com.bravoria.connectedcooking.wifi.StartApp.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;

import com.bravoria.connectedcooking.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The startup gate. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Checks that the latest dialog is showing with the given message, presses the button and runs
     * the looper, so the click's effects are in place before the caller checks.
     */
    private static AlertDialog dialog(int message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    /** Answers Yes on the location dialog; it opens the location settings (667), given back. */
    private static Intent locationSettings(Activity splash) {
        dialog(R.string.main_locationDialogText, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(667, settings.requestCode);
        // The same start is also queued as a plain start; taking it here keeps the later peek of
        // started activities empty.
        shadowOf(splash).getNextStartedActivity();
        return settings.intent;
    }

    @Test
    public void opensMainOnceWifiPermissionAndLocationHold() throws Exception {
        // WiFi and the provider both start off; launching turns WiFi back on.
        wifi().setWifiEnabled(false);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity splash = launch();
        assertTrue(wifi().isWifiEnabled());

        dialog(R.string.main_permissionDialogText, DialogInterface.BUTTON_POSITIVE);
        assertEquals(666, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Clears the start recorded for the permission request.
        shadowOf(splash).getNextStartedActivity();
        // A denial brings the permission dialog back.
        splash.onRequestPermissionsResult(666, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        dialog(R.string.main_permissionDialogText, DialogInterface.BUTTON_POSITIVE);
        shadowOf(splash).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        splash.onRequestPermissionsResult(666, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // Returning from settings with the provider still off brings the location dialog back;
        // only the second return, after the provider is on, moves on.
        shadowOf(splash).receiveResult(locationSettings(splash), Activity.RESULT_OK, null);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(splash).receiveResult(locationSettings(splash), Activity.RESULT_OK, null);

        View spinner = splash.findViewById(R.id.splashLoading);
        Animation fadeIn = spinner.getAnimation();
        // At 3 s the spinner has a new animation but nothing is started; at 3850 ms in all the
        // spinner is gone and main starts, the same total that mainScreen waits.
        idle(3000);
        assertNotSame(fadeIn, spinner.getAnimation());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(850);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noOnTheLocationDialogClosesTheApp() throws Exception {
        // With the permission granted before launch, no permission dialog shows, so the first
        // dialog asks about location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Activity splash = launch();
        dialog(R.string.main_locationDialogText, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // Even after the full splash time, No leaves main unopened.
        idle(3850);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
