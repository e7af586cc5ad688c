/*
 * Collects app, device, locale and network details from the Android framework as strings. Methods
 * that read the package manager, shared preferences or settings rethrow failures as
 * RuntimeException. The telephony lookups and getUuid instead swallow failures and return an empty
 * string or null. getClientId persists its result in shared preferences, and getUuid relies on the
 * in-memory cache in SharedKeychain; the other methods keep no state.
 */
package com.linecorp.trackingservice.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class NetworkUtils {

    private static final String logTag = "e";

	/**
	 * application(project) name
	 */
    public static String getAppName(Context context) {
    	try {
    		PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The label is a CharSequence; if it is not a String, the cast throws and surfaces as
            // the RuntimeException below.
            return (String) packageManager.getApplicationLabel(appInfo);
    	} catch (Exception e) {
			throw new RuntimeException("failed to get getAppName", e);
		}
    }
    
	/**
	 * application(project) version <BR/>
	 * ex)'1.4.0'
	 */
	public static String getAppVersion(Context context){
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (Exception e) {
			throw new RuntimeException("failed to get getAppVersion", e);
		}
	}
	
	/**
	 * client ID derived from the access key, cached in shared preferences<BR/>
	 * returns null if none is cached and the access key is null
	 */
	public static String getClientId(Context context, String accessKey){
        try {
            SharedPreferences prefs = context.getSharedPreferences("TrackingService", Context.MODE_PRIVATE);
            String cachedClientId = prefs.getString("ClientID", "");
            // The empty default marks a missing entry; once a value is cached, the access key is
            // ignored.
            if (cachedClientId.isEmpty()) {
                if (accessKey == null) {
                    return null;
                }
                // A name-based UUID is derived with MD5, so the same access key always yields the
                // same ID; removing the hyphens leaves 32 hex digits.
                final String newClientId = UUID.nameUUIDFromBytes(accessKey.getBytes()).toString().replaceAll("-", "");
                // commit writes synchronously, so the value is stored before it is returned.
                prefs.edit().putString("ClientID", newClientId).commit();
                Logger.debug(logTag, "new Client ID : " + newClientId);
                return newClientId;
            }
            return cachedClientId;
        } catch (Exception e) {
            throw new RuntimeException("failed to get getClientId", e);
        }
	}
	
	/**
	 * device ID: MD5 of ANDROID_ID and the build serial, prefixed with "n"<BR/>
	 * returns null if both are unavailable
	 */
	public static String getDeviceId(Context context) {
	    try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = (androidId == null) ? "" : androidId;
            String buildSerial = Build.SERIAL;
            // The placeholder "unknown" is treated like a missing serial.
            buildSerial = (buildSerial == null || buildSerial.equals("unknown")) ? "" : buildSerial;

            StringBuffer deviceId = new StringBuffer().append(androidId).append(buildSerial);
            String source = deviceId.toString();

            if (source.isEmpty()) {
                Logger.debug(logTag, "source string is empty.");
                return null;
            }
            // A non-empty source gives "n" plus 32 hex digits, 33 characters in all.
            return "n" + Md5Hasher.md5Hex(source);
	    } catch (Exception e) {
	        throw new RuntimeException("failed to get getDeviceId", e);
        }
	}
	   
	/**
	 * os version<BR/>
	 * examples) "2.2", "2.3.3"
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * device model
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	/**
	 * device manufacturer<BR/>
	 * examples) "samsung", "lge"
	 */
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}
	
	/**
	 * language code of the default locale
	 */
	public static String getLanguage3(){
		String s = Locale.getDefault().getLanguage();
		return (s == null) ? "" : s;
	}
	
	/**
	 * upper-case country code of the default locale
	 */
	public static String getCountry3(){
		// Upper-casing with a fixed English locale avoids locale-specific case rules such as the
		// Turkish dotless i.
		String s = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
		return (s == null) ? "" : s;
	}
	
	/**
	 * get mobile network code(MNC)
     */
	public static String getMobileNetworkCode(Context context){
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();
			if(networkOperator == null || networkOperator.isEmpty()){
				return "";
			}
			// The operator string is the MCC followed by the MNC. For "45005" this returns "05"
			// and getMobileCountryCode returns "450". A string shorter than three characters
			// throws, and the method returns an empty string.
			return networkOperator.substring(3);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * get mobile country code(MCC)
	 * 
	 * examples) korea : '450'
     */
	public static String getMobileCountryCode(Context context){
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();
			if(networkOperator == null || networkOperator.isEmpty()){
				return "";
			}
			return networkOperator.substring(0,3);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * network is connecting<BR/>
	 * whether mobile network or wifi
	 */
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which counts as not connected.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.isConnected()){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getUuid() {
        try {
            // Any exception that escapes the shared file read ends as null.
            return SharedKeychain.getCachedUuid();
        } catch (Exception e) {
            return null;
        }
    }
	
	public static String getPlatform() {
        return "ANDROID";
    }
	
	public static String getSdkVersion() {
	    return "1.5.0";
	}
}
