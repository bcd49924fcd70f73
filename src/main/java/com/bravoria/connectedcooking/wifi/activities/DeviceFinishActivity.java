/*
 * Finishes pairing a device with a home WiFi network. It shows the device's access point and takes
 * the home network's password, then configures the device over HTTP from a worker thread on the
 * phone's current WiFi connection. A probe of the device's web interface picks one of two paths.
 * Version 3 finds a base path on the login page and walks five wizard pages in order (mode, WiFi,
 * network, reboot, logout); version 4 writes the whole configuration in one plain-text POST. On
 * success the activity waits 15 seconds, removes the phone's WiFi network and opens
 * DeviceCompleteActivity; on failure it re-enables the form.
 */
package com.bravoria.connectedcooking.wifi.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoria.connectedcooking.wifi.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expects intent extras "device" and "network", each a ScanResult; device is read in onCreate,
 * network only once setup starts.
 */
public class DeviceFinishActivity extends AppCompatActivity {
	/** The device's web interface; the system property device.url points it elsewhere. */
	private final String deviceUrl = System.getProperty("device.url", "http://192.168.0.1");

	/**
	 * The device's own access point; its SSID and BSSID fill the screen, its SSID is written back
	 * as the device's access point name, and it is passed on to the next activity.
	 */
	private ScanResult device;

	/**
	 * The home network the device should join; inside the worker thread and the setup methods a
	 * Network variable of the same name hides it, hence this.network there.
	 */
	private ScanResult network;

	/**
	 * Used to capture, and later remove, the network id of the phone's current WiFi connection.
	 */
	private WifiManager wifiManager;

	/**
	 * Lists the phone's networks so that each request can be bound to the connected WiFi one.
	 */
	private ConnectivityManager connectivityManager;

	private TextView deviceFinishSsid;

	private TextView deviceFinishMac;

	private TextInputLayout deviceFinishPasswordLayout;

	private EditText deviceFinishPassword;

	private ProgressBar deviceFinishProgress;

	private Button deviceFinishButtonCancel;

	private Button deviceFinishButtonContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_finish);

		// Zero for both resources turns off the enter and exit animation.
		overridePendingTransition(0, 0);

		// A missing "device" extra throws at the setText call below.
		device = getIntent().getParcelableExtra("device");
		network = getIntent().getParcelableExtra("network");

		Context applicationContext = getApplicationContext();
		wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		deviceFinishSsid = findViewById(R.id.deviceFinishSsid);
		deviceFinishMac = findViewById(R.id.deviceFinishMac);
		deviceFinishPasswordLayout = findViewById(R.id.deviceFinishPasswordLayout);
		deviceFinishPassword = findViewById(R.id.deviceFinishPassword);
		deviceFinishProgress = findViewById(R.id.deviceFinishProgress);
		deviceFinishButtonCancel = findViewById(R.id.deviceFinishButtonCancel);
		deviceFinishButtonContinue = findViewById(R.id.deviceFinishButtonContinue);

		deviceFinishSsid.setText(device.SSID);
		// A BSSID such as "aa:bb:cc:dd:ee:0f" shows as "AA-BB-CC-DD-EE-0F".
		deviceFinishMac.setText(device.BSSID.toUpperCase().replaceAll(":", "-"));

		deviceFinishPassword.requestFocus();
		// Opens the keyboard at once, so the password can be typed straight into the focused
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Goes back to DeviceSetupActivity with only the device; the chosen network is not passed
	 * back.
	 */
	public void cancelActivity(View view) {
		Intent intent = new Intent(this, DeviceSetupActivity.class);
		intent.putExtra("device", device);
		startActivity(intent);

		finish();
	}

	/**
	 * Runs on the UI thread; disabling both buttons first keeps a second tap from starting another
	 * setup while one is running.
	 */
	public void continueActivity(View view) {
		deviceFinishPasswordLayout.setVisibility(View.GONE);
		deviceFinishProgress.setVisibility(View.VISIBLE);
		deviceFinishButtonCancel.setClickable(false);
		deviceFinishButtonCancel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextInactive, null));
		deviceFinishButtonContinue.setClickable(false);
		deviceFinishButtonContinue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextInactive, null));

		// Network requests cannot run on Android's main thread, so the probe and the setup run
		// here and return to the UI through enableControls or disconnectDevice.
		new Thread(new Runnable() {
			public void run() {
				// Taken before any setup request, so that disconnectDevice later removes exactly
				// this network.
				int networkId = wifiManager.getConnectionInfo().getNetworkId();

				// Only the first connected WiFi network is tried; the break below leaves the loop
				// after it whatever the outcome.
				for (Network network : connectivityManager.getAllNetworks()) {
					NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
						// getHardwareVersion returns only 3 or 4, so the switch covers every case.
						int version = getHardwareVersion(network);
						switch (version) {
							case 3:
								String version3BasePath = getVersion3BasePath(network);
								// No base path means the login page gave no redirect; the break
								// then leads to enableControls.
								if (version3BasePath == null) {
									break;
								}
								// The five steps run in this order; each catches its own
								// exceptions, so once a base path is found the sequence always
								// reaches disconnectDevice.
								setupVersion3Mode(network, version3BasePath);
								setupVersion3WiFi(network, version3BasePath);
								setupVersion3Network(network, version3BasePath);
								setupVersion3Reboot(network, version3BasePath);
								setupVersion3Logout(network, version3BasePath);
								disconnectDevice(networkId);
								return;
							case 4:
								// Only a version-4 write that finished without an exception counts
								// as success; false falls through to enableControls.
								if (setupVersion4(network)) {
									disconnectDevice(networkId);
									return;
								}
								break;
						}

						break;
					}
				}

				// Only a failed setup, or no connected WiFi network, gets here
				enableControls();
			}
		}).start();
	}

	/** Gives the password field and the buttons back after a failed setup, so that it can be tried again. */
	private void enableControls() {
		// Called from the worker thread, while views may only be changed on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceFinishProgress.setVisibility(View.GONE);
				deviceFinishPasswordLayout.setVisibility(View.VISIBLE);
				deviceFinishButtonCancel.setClickable(true);
				deviceFinishButtonCancel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
				deviceFinishButtonContinue.setClickable(true);
				deviceFinishButtonContinue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
			}
		});
	}

	/**
	 * Ends a successful setup: removes the network with the given id from the phone's saved WiFi
	 * configurations and opens DeviceCompleteActivity with the device.
	 */
	private void disconnectDevice(final int networkId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A Handler built with no argument needs the current thread's Looper, which the
				// worker thread lacks, so it is built here on the UI thread; the 15000 ms delay
				// passes before the phone drops the network.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						wifiManager.disconnect();
						wifiManager.removeNetwork(networkId);
						// Persists the removal, so the network stays forgotten after the WiFi
						// service restarts.
						wifiManager.saveConfiguration();

						Intent intent = new Intent(getApplicationContext(), DeviceCompleteActivity.class);
						intent.putExtra("device", device);
						startActivity(intent);

						finish();
					}
				}, 15000);
			}
		});
	}

	/**
	 * Probes the device by POSTing a query of field names without values to the cgi endpoint, then
	 * reads the reply line by line.
	 */
	public int getHardwareVersion(Network network) {
		HttpURLConnection session = null;

		// Default that also stands when anything below fails.
		int version = 3;

		StringBuilder request = new StringBuilder();
		// Each bracketed header ends in a section index and a count of the field lines that follow
		// it: "0,1" takes mode, "1,1" takes LANDeviceNumberOfEntries, and "2,3" takes the three
		// lines after it.
		request.append("[SYS_MODE#0,0,0,0,0,0#0,0,0,0,0,0]0,1\r\n");
		request.append("mode\r\n");
		request.append("[IGD#0,0,0,0,0,0#0,0,0,0,0,0]1,1\r\n");
		request.append("LANDeviceNumberOfEntries\r\n");
		request.append("[IGD_DEV_INFO#0,0,0,0,0,0#0,0,0,0,0,0]2,3\r\n");
		request.append("softwareVersion\r\n");
		request.append("hardwareVersion\r\n");
		request.append("upTime\r\n");

		try {
			byte[] data = request.toString().getBytes();

			// Network.openConnection sends the request over that network even when another one,
			// such as mobile data, is the default route.
			session = (HttpURLConnection) network.openConnection(new URL(deviceUrl + "/cgi?1&1&1&5&5&5&5&5&5&5"));
			session.setDoInput(true);
			session.setDoOutput(true);
			session.setRequestMethod("POST");
			// The POSTs to the cgi endpoint send this fixed authorization value as written, while
			// the userRpm requests send the same value percent-encoded.
			session.setRequestProperty("Cookie", "Authorization=Basic YWRtaW46YWRtaW4=");
			session.setRequestProperty("Content-Type", "text/plain");
			session.setRequestProperty("Origin", deviceUrl);
			session.setRequestProperty("Referer", deviceUrl + "/mainFrame.htm");
			// Set from the byte array, not the string length, since getBytes uses the platform's
			// default charset.
			session.setRequestProperty("Content-Length", Integer.toString(data.length));
			session.setUseCaches(false);

			try (DataOutputStream output = new DataOutputStream(session.getOutputStream())) {
				output.write(data);
			}

			// A device that reports a hardwareVersion line is treated as version 4
			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					if (line.startsWith("hardwareVersion")) {
						// A reply with a line such as "hardwareVersion=X" sets 4; a reply holding
						// only mode and upTime lines leaves 3.
						version = 4;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}

		// An exception at any step, such as an unreachable device or an HTTP error raised by
		// getInputStream, leaves 3, so that device goes down the version-3 path.
		return version;
	}

	/**
	 * Requests the login page and returns the base path its redirect script points to, or null
	 * when no redirect is found or the request fails.
	 */
	public String getVersion3BasePath(Network network) {
		HttpURLConnection session = null;

		String version3BasePath = null;

		try {
			try {
				session = (HttpURLConnection) network.openConnection(new URL(deviceUrl + "/userRpm/LoginRpm.htm?Save=Save"));
				session.setDoInput(true);
				session.setRequestMethod("GET");
				session.setRequestProperty("Cookie", "Authorization=Basic%20YWRtaW46YWRtaW4%3D");
				session.setUseCaches(false);

				try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
					String line;
					StringBuilder builder = new StringBuilder();
					while ((line = input.readLine()) != null) {
						builder.append(line);
					}

					String response = builder.toString();
					// Removing every space lets the pattern match the redirect however it is
					// spaced, so href = "..." ; becomes href="...";.
					response = response.replaceAll(" ", "");

					Matcher matcher = Pattern.compile("window.parent.location.href=\"(.*)\";").matcher(response);
					if (matcher.find()) {
						version3BasePath = matcher.group(1).replace("/userRpm/Index.htm", "");
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}

		return version3BasePath;
	}

	/**
	 * Opens the first wizard page with workMode=3 and Next; the base path must come from
	 * getVersion3BasePath.
	 */
	public void setupVersion3Mode(Network network, String version3BasePath) {
		HttpURLConnection session = null;
		try {
			StringBuilder response = new StringBuilder();

			session = (HttpURLConnection) network.openConnection(new URL(version3BasePath + "/userRpm/WzdWorkingModeRpm.htm?workMode=3&Next=Next&ClientId=0"));
			session.setDoInput(true);
			session.setDoOutput(false);
			session.setRequestMethod("GET");
			session.setRequestProperty("Cookie", "Authorization=Basic%20YWRtaW46YWRtaW4%3D");
			session.setRequestProperty("referer", version3BasePath + "/userRpm/WzdWorkingModeRpm.htm");
			session.setRequestProperty("Origin", deviceUrl);
			session.setUseCaches(false);

			// HttpURLConnection sends the request once the response is asked for, so reading the
			// body is what makes this step take effect; its content is not checked.
			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * Submits the wireless wizard page: the device SSID goes out as ssid_ap and ssid1, the home
	 * network's SSID and BSSID as ssid_client and mac_client, and the typed password as pskSecret.
	 */
	public void setupVersion3WiFi(Network network, String version3BasePath) {
		HttpURLConnection session = null;
		try {
			StringBuilder response = new StringBuilder();

			// URL-encoding keeps spaces and characters such as & or = from breaking the query; "My
			// Oven" becomes "My+Oven".
			String ssidAp = URLEncoder.encode(device.SSID, "UTF-8");
			String ssidClient = URLEncoder.encode(this.network.SSID, "UTF-8");
			// Left unencoded, since an upper-cased, dash-separated BSSID holds only hex digits and
			// dashes.
			String macClient = this.network.BSSID.replaceAll(":", "-").toUpperCase();
			// The password is read from the view on this worker thread and travels in the GET
			// query string.
			String pskSecret = URLEncoder.encode(deviceFinishPassword.getText().toString(), "UTF-8");

			// ssid2 to ssid4 reuse the encoded device SSID with suffixes, so "My+Oven" gives
			// "My+Oven_2", "My+Oven_3" and "My+Oven_4".
			session = (HttpURLConnection) network.openConnection(new URL(version3BasePath + "/userRpm/WzdWlanApRpm.htm?" +
					"brlssid=" +
					"&brlbssid=" +
					"&wds_keytype=1" +
					"&wds_authtype=1" +
					"&wds_keyformat=2" +
					"&wds_wepindex=1" +
					"&wds_keytext=" +
					"&ssid_ap=" + ssidAp +
					"&ssid_client=" + ssidClient +
					"&mac_client=" + macClient +
					"&uni_wds_r=0" +
					"&rptSsid=" +
					"&rptBssid=" +
					"&ssid1=" + ssidAp +
					"&vlanId1=1" +
					"&ssid2=" + ssidAp + "_2" +
					"&vlanId2=1" +
					"&ssid3=" + ssidAp + "_3" +
					"&vlanId3=1" +
					"&ssid4=" + ssidAp + "_4" +
					"&vlanId4=1" +
					"&region=32" +
					"&channel=6" +
					"&mptBssid1=" +
					"&mptBssid2=" +
					"&mptBssid3=" +
					"&mptBssid4=" +
					"&multi_sec=0" +
					"&addrType=1" +
					"&secType=3" +
					"&wepSecret=" +
					"&wepSecOpt=3" +
					"&keytype=2" +
					"&key1=" +
					"&length1=0" +
					"&key2=" +
					"&length2=0" +
					"&key3=" +
					"&length3=0" +
					"&key4=" +
					"&length4=0" +
					"&pskSecOpt=2" +
					"&pskCipher=3" +
					"&pskSecret=" + pskSecret +
					"&interval=0" +
					"&copy_ssid=" +
					"&custom_ssid=" +
					"&Next=Next" +
					"&operMode=" +
					"&ssid_type1=3" +
					"&ssid_type2=3" +
					"&ssid_type3=3" +
					"&ssid_type4=3" +
					"&ssid_sec1=16359277" +
					"&ssid_sec2=16359277" +
					"&ssid_sec3=16359277" +
					"&ssid_sec4=16359277"));

			// No request body; every setting travels in the URL above.
			session.setDoInput(true);
			session.setDoOutput(false);
			session.setRequestMethod("GET");
			session.setRequestProperty("Cookie", "Authorization=Basic%20YWRtaW46YWRtaW4%3D");
			session.setRequestProperty("Referer", version3BasePath + "/userRpm/WzdWlanApRpm.htm");
			session.setRequestProperty("Origin", deviceUrl);
			session.setUseCaches(false);

			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	public void setupVersion3Network(Network network, String version3BasePath) {
		HttpURLConnection session = null;
		try {
			StringBuilder response = new StringBuilder();

			session = (HttpURLConnection) network.openConnection(new URL(version3BasePath + "/userRpm/WzdNetworkRpm.htm?lanType=1&inputMask=255.255.255.0&Next=Next"));
			session.setDoInput(true);
			session.setDoOutput(false);
			session.setRequestMethod("GET");
			session.setRequestProperty("Cookie", "Authorization=Basic%20YWRtaW46YWRtaW4%3D");
			session.setRequestProperty("Referer", version3BasePath + "/userRpm/WzdNetworkRpm.htm");
			session.setRequestProperty("Origin", deviceUrl);
			session.setUseCaches(false);

			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * Asks the device to reboot; unlike the three requests before it, this one sends no Origin
	 * header.
	 */
	public void setupVersion3Reboot(Network network, String version3BasePath) {
		HttpURLConnection session = null;
		try {
			StringBuilder response = new StringBuilder();

			session = (HttpURLConnection) network.openConnection(new URL(version3BasePath + "/userRpm/WzdEndRpm.htm?Reboot=Reboot&ClientId=1"));
			session.setDoInput(true);
			session.setDoOutput(false);
			session.setRequestMethod("GET");
			session.setRequestProperty("Cookie", "Authorization=Basic%20YWRtaW46YWRtaW4%3D");
			session.setRequestProperty("Referer", version3BasePath + "/userRpm/WzdEndRpm.htm");
			session.setUseCaches(false);

			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * Logs out of the web interface; it runs last, after the reboot request.
	 */
	public void setupVersion3Logout(Network network, String version3BasePath) {
		HttpURLConnection session = null;
		try {
			StringBuilder response = new StringBuilder();

			session = (HttpURLConnection) network.openConnection(new URL(version3BasePath + "/userRpm/LogoutRpm.htm"));
			session.setDoInput(true);
			session.setDoOutput(false);
			session.setRequestMethod("GET");
			session.setRequestProperty("Cookie", "Authorization=Basic%20YWRtaW46YWRtaW4%3D");
			session.setRequestProperty("Referer", version3BasePath + "/userRpm/MenuRpm.htm");
			session.setUseCaches(false);

			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * Strips CR and LF so that a value cannot start a new line in the line-based cgi body;
	 * "ab\r\ncd" becomes "abcd". A null passes through, and appending it writes the text "null".
	 */
	private static String singleLine(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}

	/** Gives false when the configuration write fails. */
	public boolean setupVersion4(Network network) {
		// True means only that the POST and the reading of the reply finished without an
		// exception; the reply text is collected but not examined.
		HttpURLConnection session = null;

		StringBuilder response = new StringBuilder();

		StringBuilder request = new StringBuilder();
		// Same body format as the probe, now with name=value lines; the counts 1, 7, 14, 3 and 1
		// must match the field lines under each header, so adding a field means raising its count.
		request.append("[MULTIMODE#0,0,0,0,0,0#0,0,0,0,0,0]0,1\r\n");
		request.append("mode=Client\r\n");
		request.append("[LAN_WLAN_WDSBRIDGE#1,1,0,0,0,0#0,0,0,0,0,0]1,7\r\n");
		request.append("bridgeEnable=1\r\n");
		// The device joins the home network by its BSSID and SSID, using the PSK2 and AES modes
		// named here and the typed password as key.
		request.append("bridgeBSSID=" + singleLine(this.network.BSSID) + "\r\n");
		request.append("bridgeSSID=" + singleLine(this.network.SSID) + "\r\n");
		request.append("bridgeAuthMode=PSK2Authentication\r\n");
		request.append("bridgeEncryptMode=AESEncryption\r\n");
		request.append("bridgeKey=" + singleLine(deviceFinishPassword.getText().toString()) + "\r\n");
		request.append("bridgeWepKeyIndex=1\r\n");
		request.append("[LAN_WLAN#1,1,0,0,0,0#0,0,0,0,0,0]2,14\r\n");
		request.append("enable=1\r\n");
		// The device's own access point keeps the scanned device SSID and reuses the home
		// network's password as its key; SSIDAdvertisementEnabled=0 writes the advertisement flag
		// as off.
		request.append("SSID=" + singleLine(device.SSID) + "\r\n");
		request.append("regulatoryDomain=DE\r\n");
		request.append("autoChannelEnable=0\r\n");
		request.append("channel=5\r\n");
		request.append("standard=n\r\n");
		request.append("X_TP_Bandwidth=Auto\r\n");
		request.append("beaconType=11i\r\n");
		request.append("IEEE11iEncryptionModes=AESEncryption\r\n");
		request.append("WPAEncryptionModes=AESEncryption\r\n");
		request.append("WPAAuthenticationMode=PSKAuthentication\r\n");
		request.append("IEEE11iAuthenticationMode=PSKAuthentication\r\n");
		request.append("X_TP_PreSharedKey=" + singleLine(deviceFinishPassword.getText().toString()) + "\r\n");
		request.append("SSIDAdvertisementEnabled=0\r\n");
		request.append("[LAN_HOST_CFG#1,0,0,0,0,0#0,0,0,0,0,0]3,3\r\n");
		request.append("DHCPServerEnable=1\r\n");
		request.append("X_TP_DHCPAuto=1\r\n");
		request.append("DNSServers=192.168.0.1,0.0.0.0\r\n");
		request.append("[LAN_IP_INTF#1,1,0,0,0,0#0,0,0,0,0,0]4,1\r\n");
		request.append("IPInterfaceAddressingType=Static\r\n");

		try {
			byte[] data = request.toString().getBytes();

			// The query holds five values, one for each section in the body.
			session = (HttpURLConnection) network.openConnection(new URL(deviceUrl + "/cgi?2&2&2&2&2"));
			session.setDoInput(true);
			session.setDoOutput(true);
			session.setRequestMethod("POST");
			session.setRequestProperty("Cookie", "Authorization=Basic YWRtaW46YWRtaW4=");
			session.setRequestProperty("Content-Type", "text/plain");
			session.setRequestProperty("Origin", deviceUrl);
			session.setRequestProperty("Referer", deviceUrl + "/mainFrame.htm");
			session.setRequestProperty("Content-Length", Integer.toString(data.length));
			session.setUseCaches(false);

			try (DataOutputStream output = new DataOutputStream(session.getOutputStream())) {
				output.write(data);
			}

			try (BufferedReader input = new BufferedReader(new InputStreamReader(session.getInputStream()))) {
				String line;
				while ((line = input.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// The finally block still closes the connection before false is returned.
			return false;
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
		return true;
	}
}
