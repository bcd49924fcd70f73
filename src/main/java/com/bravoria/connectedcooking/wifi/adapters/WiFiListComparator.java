/*
 * Orders scan results strongest first by comparing 5-level signal buckets, so readings that fall
 * in the same bucket tie.
 */
package com.bravoria.connectedcooking.wifi.adapters;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Comparator;

public class WiFiListComparator implements Comparator<ScanResult> {

    @Override
    public int compare(ScanResult resultOne, ScanResult resultTwo) {
        int signalOne = WifiManager.calculateSignalLevel(resultOne.level, 5);
        int signalTwo = WifiManager.calculateSignalLevel(resultTwo.level, 5);
        // Reversed subtraction sorts in descending order: buckets 4 and 1 give 1 − 4 = −3, so the
        // stronger first result goes ahead.
        return signalTwo - signalOne;
    }
}
