/*
 * Answers three network questions from ConnectivityManager state: the IPv4 address on the
 * interface matching the active network type, whether the network counts as available for a send
 * mode, and a readable label for the active connection type. The two prefix arrays link the active
 * type to interface names, and the static flags choose the results of the availability check. No
 * method keeps state between calls.
 */
package com.e.a.a.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cyvevik.crash.SendMode;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {
	/**
	 * anyConnectedResult and noConnectionResult are returned by the send-mode ALL scan, while
	 * connectedFlag and fallbackFlag decide the early Wi-Fi answer.
	 */
	private static boolean anyConnectedResult = true;
	private static boolean noConnectionResult = false;
	private static boolean connectedFlag = true;
	private static boolean fallbackFlag = false;

	/**
	 * Entries are matched as name prefixes, so "rmnet" also matches "rmnet0". "eth" appears in
	 * both lists, so an eth interface qualifies for either network type.
	 */
	public static final String[] mobileInterfaces = new String[] { 
		"rmnet",
		"ppp",
		"pdp",
		"pnp",  
		"rmnet_sdio", 
		"uwbr",
		"wimax",
		"vsnet", 
		"usb",
		"ccmni",
		"eth"

	};
	public static final String[] wifiInterfaces = new String[] { 
		"wlan",
		"eth",
		"tiwlan",
		"athwlan",
		"ra"
	};


	public static String getLocalIpAddress(Context context) {
		if (context == null)
			return "localhost";

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return "localhost";

		NetworkInfo ni = cm.getActiveNetworkInfo();
		try {
			for(Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces(); intfs.hasMoreElements(); ) {
				NetworkInterface netInterface = intfs.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// IPv6 and loopback addresses are skipped before the type check, so only IPv4
					// addresses can be returned.
					if (!(inetAddress instanceof Inet6Address) && !inetAddress.isLoopbackAddress()) {
						if ((ni != null) && (ni.getTypeName() != null) && 
								(ni.getTypeName().equalsIgnoreCase("WIFI"))) {
							for (String iface : wifiInterfaces) {
								if (netInterface.getDisplayName().startsWith(iface)) {
									return inetAddress.getHostAddress();
								}
							}
						} else if ((ni != null) && (ni.getTypeName() != null) && 
								(ni.getTypeName().equalsIgnoreCase("MOBILE"))) {
							for (String iface : mobileInterfaces) {
								if (netInterface.getDisplayName().startsWith(iface)) {
									return inetAddress.getHostAddress();
								}
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
			new StringBuilder("[getCurrentNetworkIPAddress] SocketException : ")
				.append(ex.toString()).append(" / message : ").append(ex.getMessage());
		}
		String localhost;
		try {
			localhost = InetAddress.getLocalHost().getHostName();
		} catch (Exception localException1) {
			localhost = "localhost";
			new StringBuilder("[getCurrentNetworkIPAddress] error occur when get HostName : ").append(localException1.toString());
		}
		return localhost;
	}

	/**
	 * Send mode SESSION_BASE is always false. With the default flags, a connected Wi-Fi network
	 * returns true at once. Otherwise mode ALL scans ten network types and returns true if any is
	 * connected, and every other mode returns false; Wi-Fi off with mobile data connected gives
	 * true under ALL.
	 */
	public static boolean isNetworkAvailable(Context context, SendMode sendMode) {
		boolean anyConnectedResult_local = anyConnectedResult;
		boolean noConnectionResult_local = noConnectionResult;

		if(sendMode == SendMode.SESSION_BASE) {
			return false;
		}
		boolean connectedFlag_local = connectedFlag;
		boolean fallbackFlag_local = fallbackFlag;

		Boolean foundFlag = false;

		// WIFI Interface check
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null) {
				// A null manager or a null Wi-Fi NetworkInfo leaves foundFlag false, the same as a
				// disconnected Wi-Fi network.
				NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(ni != null) {
					foundFlag = ni.isConnected();
				}
			}
		}

		// Without a connected Wi-Fi network the fallback flag decides
		if(!foundFlag) {
			connectedFlag_local = fallbackFlag_local;
		}
		if(connectedFlag_local) {
			return true;
		}

		if (sendMode == SendMode.ALL) {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo localNetworkInfo1 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo localNetworkInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo localNetworkInfo3 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
					NetworkInfo localNetworkInfo4 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
					NetworkInfo localNetworkInfo5 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
					NetworkInfo localNetworkInfo6 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
					NetworkInfo localNetworkInfo7 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
					NetworkInfo localNetworkInfo8 = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
					NetworkInfo localNetworkInfo9 = cm.getNetworkInfo(ConnectivityManager.TYPE_DUMMY);
					NetworkInfo localNetworkInfo10 = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

					if(((localNetworkInfo1 != null) && (localNetworkInfo1.isConnected()))
							|| ((localNetworkInfo2 != null) && (localNetworkInfo2.isConnected()))
							|| ((localNetworkInfo3 != null) && (localNetworkInfo3.isConnected()))
							|| ((localNetworkInfo4 != null) && (localNetworkInfo4.isConnected()))
							|| ((localNetworkInfo5 != null) && (localNetworkInfo5.isConnected()))
							|| ((localNetworkInfo6 != null) && (localNetworkInfo6.isConnected()))
							|| ((localNetworkInfo7 != null) && (localNetworkInfo7.isConnected()))
							|| ((localNetworkInfo8 != null) && (localNetworkInfo8.isConnected()))
							|| ((localNetworkInfo9 != null) && (localNetworkInfo9.isConnected()))
							|| ((localNetworkInfo10 != null) && (localNetworkInfo10.isConnected()))) { 
						return anyConnectedResult_local;
					}
				}
			}

			return noConnectionResult_local;
		} else {
			return false;
		}
	}

	/**
	 * Maps the active network's type to a label, returning "No Connection" when the context,
	 * manager or active network is missing or the type is not listed. The four extra mobile types
	 * also give "Cellular", as TYPE_MOBILE_HIPRI does.
	 */
	public static String getConnectionType(Context context) {
		if (context == null)
			return "No Connection";

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return "No Connection";

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return "No Connection";

		String connectionType = "No Connection";
		int currentType = ni.getType();

		// Ethernet and Bluetooth are recognised only from SDK level 13 (HONEYCOMB_MR2), and the
		// second switch never overwrites them because it lists neither type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			switch(currentType) {
			case ConnectivityManager.TYPE_ETHERNET:
				connectionType = "Ethernet";
				break;
			case ConnectivityManager.TYPE_BLUETOOTH:
				connectionType = "Bluetooth";
				break;
			}
		}


		switch(currentType) {
		case ConnectivityManager.TYPE_WIFI:
			connectionType = "Wi-Fi";
			break;
		case ConnectivityManager.TYPE_MOBILE:
			connectionType = "Cellular";
			break;
		case ConnectivityManager.TYPE_WIMAX:
			connectionType = "WIMAX";
			break;
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			connectionType = "Cellular";
			break;
		}


		return connectionType;
	}

}
