/*
 * Network helpers built on the process context from PackageUtil. They open URL connections through
 * the default HTTP proxy when on a mobile link, check connectivity, report network type and the
 * local IP address, and keep one shared cached thread pool.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionUtil {

	private static ExecutorService sExecutorService;
	
	/**
	 * open connection and set the proxy if necessary.
	 */
	public static URLConnection open(URL url) throws IOException {
		// Both checks read the same default proxy settings; if host or port is missing, the plain
		// connection below is used.
		if(hasMobileProxy()){
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if(!TextUtils.isEmpty(host) && port != -1){
				// The proxy is set up as an HTTP proxy at the default host and port.
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(host, port));
				return url.openConnection(proxy);
			}
		}
		return url.openConnection();
	}
	
	public static boolean hasMobileProxy(){
		Context context = PackageUtil.getContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
 
        if (connectivityManager == null) {  
            return false;  
        }  
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
        //only a mobile (non-wifi) connection with a default proxy set counts
		return (networkInfo != null 
				&& networkInfo.getType() != ConnectivityManager.TYPE_WIFI
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& hasProxy()); 
	}
	
	/**
	 * judge if is has any network connection or not.
	 */
	public static boolean isAvailable() {  
		
		Context context = PackageUtil.getContext();
		// With no context yet, the network is reported as available, so callers go ahead as if
		// online.
		if(context == null) return true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
 
        if (connectivityManager == null) {  
            return false;  
        }  
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // An active network that reports itself unavailable also counts as offline.
        return (networkInfo != null && networkInfo.isAvailable()); 
    }
	
	//judge if a default proxy host and port are set
	private static boolean hasProxy(){
		// A port of -1 is what this check treats as unset.
		return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost()) 
				&& android.net.Proxy.getDefaultPort() != -1;
	}
	
	public static ExecutorService getExecutorService(){
		// The pool is created on first use and reused after that; a cached pool starts threads on
		// demand and reuses idle ones.
		if(sExecutorService == null)
			sExecutorService = Executors.newCachedThreadPool();
		return sExecutorService;
	}
	
	public static void initExecutor(){
		// Lets callers create the pool ahead of its first use.
		getExecutorService();	
	}

	// map the telephony network type to a coarse network code
	public static int getNetWorkType() {
		TelephonyManager tm = (TelephonyManager) PackageUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		int telNetType = tm.getNetworkType();
		// Raw types 1 and 2 become 1, 4 becomes 2 and 13 becomes 8. Every other type, including
		// unknown, becomes 0.
		switch (telNetType) {
		case 1:
		case 2:
			telNetType = 1;
			break;
		case 4:
			telNetType = 2;
			break;
		case 13:
			telNetType = 8;
			break;
		default:
			telNetType = 0;
			break;
		}

		return telNetType;
	}

	public static String getIp() {
		int netType = getActiveNetworkType();

		// Anything other than wifi, including no network at all, falls through to the interface
		// scan.
		if (netType == 1) {
			return getWifiIp();
		}

		return getMobileIp();
	}

	public static String getWifiIp() {
		WifiManager wm = (WifiManager) PackageUtil.getContext().getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wm.getConnectionInfo();
		int ip = info.getIpAddress();

		return intToIp(ip);
	}

	private static String intToIp(int i) {
		// The first octet sits in the lowest byte; for example, 0x0101A8C0 gives 192.168.1.1.
		// Masking each shift with 0xFF also strips the sign bits that >> copies into the top byte.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
				+ (i >> 24 & 0xFF);
	}

	// get mobile ip
	public static String getMobileIp() {
		try {
			Enumeration<NetworkInterface> enInterfaces = NetworkInterface.getNetworkInterfaces();
			while (enInterfaces.hasMoreElements()) {
				NetworkInterface intf = enInterfaces.nextElement();
				Enumeration<InetAddress> enInetAddresses = intf.getInetAddresses();
				while (enInetAddresses.hasMoreElements()) {
					InetAddress inetAddress = enInetAddresses.nextElement();
					// Returns the first non-loopback address in enumeration order, which can be an
					// IPv6 address on whatever interface is listed first. Returns an empty string
					// when none is found or the interface listing fails.
					if (inetAddress.isLoopbackAddress() == false) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.e(ex);
		}

		return "";
	}

	// get current active(in use) network type: 1 wifi, 2/3/4 mobile generations, 0 unknown
	public static int getActiveNetworkType() {
		Context context = PackageUtil.getContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int returnVal = 0;

		if (connectivityManager == null) {
			return returnVal;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return returnVal;
		}

		// Matches on the type name text, not the numeric type; any other name stays 0.
		String typeName = networkInfo.getTypeName();

		if ("WIFI".equals(typeName)) {
			returnVal = 1;
		} else if ("MOBILE".equals(typeName)) {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int subType = telManager.getNetworkType();
			// This is coarser than getNetWorkType: every listed subtype lands in bucket 2, 3 or 4,
			// while unlisted subtypes give 0, the same as no network.
			switch (subType) {
			case 1:
			case 2:
			case 4:
			case 7:
			case 11:
				returnVal = 2;
				break;
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 12:
			case 14:
			case 15:
				returnVal = 3;
				break;
			case 13:
				returnVal = 4;
				break;
			default:
				returnVal = 0;
				break;
			}
		}

		return returnVal;
	}

}
