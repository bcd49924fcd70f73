/*
 * Tests the main screen reached through StartApp.mainScreen: which scan results it lists and in
 * what order, the error state when no device is in range, and rescans on restart and on the scan
 * button. It also opens the side menu, whose items open web pages in the browser.
 */
package com.bravoria.connectedcooking.wifi.activities;

import static com.bravoria.connectedcooking.wifi.StartApp.idle;
import static com.bravoria.connectedcooking.wifi.StartApp.mainScreen;
import static com.bravoria.connectedcooking.wifi.StartApp.network;
import static com.bravoria.connectedcooking.wifi.StartApp.press;
import static com.bravoria.connectedcooking.wifi.StartApp.rows;
import static com.bravoria.connectedcooking.wifi.StartApp.text;
import static com.bravoria.connectedcooking.wifi.StartApp.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.bravoria.connectedcooking.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

/** Finding devices, and the menu with its legal pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final ScanResult HOME = network("Home", "00:11:22:33:44:55", -40, "[WPA2-PSK-CCMP][ESS]");

    @Test
    public void scanListsOnlyDevicesStrongestFirstAndRescans() throws Exception {
        // Device names match whatever their letter case, and HOME is left out; rows sort by level,
        // and -50, -60, -70, -85 and -100 dBm map to icon levels 4, 3, 2, 1 and 0.
        Activity main = mainScreen(network("TP-LINK_2", "a0:f3:c1:00:00:02", -70, ""), HOME,
                network("tp-link_0", "a0:f3:c1:00:00:00", -100, ""), network("Tp-Link_4", "a0:f3:c1:00:00:04", -50, ""),
                network("TP-LINK_1", "a0:f3:c1:00:00:01", -85, ""), network("tp-link_3", "a0:f3:c1:00:00:03", -60, ""));
        View scan = main.findViewById(R.id.mainScanButton);
        // The scan button stays off until results arrive a second later.
        assertFalse(scan.isClickable());
        idle(1000);
        assertEquals(List.of("Tp-Link_4 icon_wifi_level_4", "tp-link_3 icon_wifi_level_3", "TP-LINK_2 icon_wifi_level_2",
                "TP-LINK_1 icon_wifi_level_1", "tp-link_0 icon_wifi_level_0"), rows((ListView) main.findViewById(R.id.mainWifiList)));
        assertEquals(main.getString(R.string.main_headerSuccess), text(main, R.id.mainHeader));
        assertTrue(scan.isClickable());

        shadowOf(wifi()).setScanResults(List.of(HOME));
        // Restarting the activity starts a new scan, and the header goes back to its default text
        // at once, before any results.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        assertEquals(main.getString(R.string.main_headerDefault), text(main, R.id.mainHeader));
        idle(1000);
        // With only HOME in range, no device is found: the error image shows, the list is gone and
        // the header and text switch to their error strings.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainErrorImage).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainWifiList).getVisibility());
        assertEquals(main.getString(R.string.main_headerError), text(main, R.id.mainHeader));
        assertEquals(main.getString(R.string.main_textError), text(main, R.id.mainText));

        shadowOf(wifi()).setScanResults(List.of(HOME, network("TP-LINK_X", "a0:f3:c1:00:00:09", -60, "")));
        // The scan button scans again; the error image goes away and the single device is listed
        // at -60 dBm, level 3.
        press(main, R.string.main_scan);
        assertFalse(scan.isClickable());
        idle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.mainErrorImage).getVisibility());
        assertEquals(List.of("TP-LINK_X icon_wifi_level_3"), rows((ListView) main.findViewById(R.id.mainWifiList)));
        assertTrue(scan.isClickable());
    }

    @Test
    public void menuOpensTheDrawerAndItsPagesInTheBrowser() throws Exception {
        Activity main = mainScreen(HOME);
        press(main, R.string.main_menu);
        // The drawer slides in as the phone draws the screen, frame by frame.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            main.getWindow().getDecorView().draw(screen);
            idle(16);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.mainLayout)).isDrawerOpen(Gravity.START));
        int[] items = {R.string.main_legal, R.string.main_disclaimer, R.string.main_privacy};
        String[] pages = {"legal", "disclaimer", "privacy"};
        // Each item starts an ACTION_VIEW intent whose URL ends with the page name at the same
        // index.
        for (int i = 0; i < items.length; i++) {
            Intent page = shadowOf(press(main, items[i])).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://www.vendor.example/#/" + pages[i], page.getDataString());
        }
    }
}
