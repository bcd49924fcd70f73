package com.bravoria.connectedcooking.wifi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bravoria.connectedcooking.wifi.listeners.WiFiScanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recibe el broadcast SCAN_RESULTS_AVAILABLE_ACTION de WifiManager y
 * entrega al listener los resultados del escaneo filtrados.
 */
public class WiFiScanReceiver extends BroadcastReceiver {

	private WiFiScanListener scanListener;
	/**
	 * When true, only SSIDs containing "tp-link" are kept; when false, all other networks are
	 * kept, so the two modes split a scan without overlap.
	 */
	private boolean onlyDevices = false;
	
	public WiFiScanReceiver (WiFiScanListener scanListener, boolean onlyDevices) {
		this.scanListener = scanListener;
		this.onlyDevices = onlyDevices;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Revisa que el intent sea de SCAN_RESULTS_AVAILABLE_ACTION
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

			// Hace un getScanResults sobre el WifiManager
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			List<ScanResult> results = wifi.getScanResults();
			
			// Filtra los resultados: solo los dispositivos (SSID con "tp-link")
			// o solo las demás redes
			ArrayList<ScanResult> filteredResults = new ArrayList<ScanResult>();
			// An empty scan still notifies the listener, with an empty list.
			for (ScanResult r : results) {
				if (onlyDevices) {
					// This is a case-insensitive substring match, so "TP-LINK_AB12" counts as a
					// device.
					if (r.SSID.toLowerCase(Locale.ROOT).contains("tp-link")) {
						filteredResults.add(r);
					}
				} else {
					if (!r.SSID.toLowerCase(Locale.ROOT).contains("tp-link")) {
						filteredResults.add(r);
					}
				}
			}
			
			// Notifica al listener de la nueva lista
			scanListener.onWiFiListUpdate(filteredResults);
			
		}
	}
	
}
