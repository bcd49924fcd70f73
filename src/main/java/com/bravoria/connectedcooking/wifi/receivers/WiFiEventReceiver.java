package com.bravoria.connectedcooking.wifi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.bravoria.connectedcooking.wifi.listeners.WiFiEventListener;

/**
 * El broadcast SUPPLICANT_STATE_CHANGED_ACTION de WifiManager indica los cambios de estado
 * en WiFi. La clase WiFiEventReceiver hace un wrap de eso para ofrecernos callbacks
 * de los eventos de conexión, desconexión y errores de autenticación.
 */
public class WiFiEventReceiver extends BroadcastReceiver {

	private WiFiEventListener eventListener;
	
	public WiFiEventReceiver (WiFiEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Revisa que el intent sea de SUPPLICANT_STATE_CHANGED_ACTION
		if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

			// Obtiene el "new state" del estado de supplicant del WiFi
			// Así como el tipo de error que ocurrió. Ver documentación
			SupplicantState supl_state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// Defaults to -1 when the broadcast carries no error extra.
			int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1); 
			
			// De acuerdo al estado
			switch (supl_state) {

				// Cuando se desconectó
				case DISCONNECTED:
					eventListener.onWiFiDisconnected();
					break;
				
				// Cuando se completó la conexión
				case COMPLETED:
					eventListener.onWiFiConnected();
					break;

				// Intermediate states such as scanning or associating trigger no callback.
				default:
					break;
			}
			
			
			// Error de autenticación (password incorrecta?)
			if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
				// This is checked apart from the state switch, so in one broadcast it can fire
				// right after onWiFiDisconnected.
				eventListener.onWiFiAuthenticationError();
			}
			
			
		}
		
	}
	
}
