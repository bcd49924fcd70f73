/*
 * Receives scan results that WiFiScanReceiver has filtered by SSID, as a new list for each scan
 * broadcast.
 */
package com.bravoria.connectedcooking.wifi.listeners;

import android.net.wifi.ScanResult;

import java.util.ArrayList;

public interface WiFiScanListener {

	public void onWiFiListUpdate (ArrayList<ScanResult> list);
	
}
