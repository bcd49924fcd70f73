/*
 * Callbacks that WiFiEventReceiver fires on a supplicant disconnect, a completed connection, or an
 * authentication error.
 */
package com.bravoria.connectedcooking.wifi.listeners;

public interface WiFiEventListener {

	public void onWiFiConnected();
	public void onWiFiDisconnected();
	
	public void onWiFiAuthenticationError();
	
}
