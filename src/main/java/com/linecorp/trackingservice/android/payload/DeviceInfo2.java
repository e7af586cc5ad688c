/*
 * Takes a snapshot of app, platform, OS, locale, mobile network and device details once, at
 * construction, and exposes them as an insertion-ordered string map with short keys.
 */
package com.linecorp.trackingservice.android.payload;

import android.content.Context;

import com.linecorp.trackingservice.android.util.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 사용자 디바이스에 대한 정보를 담는 객체 
 * 
 */
public final class DeviceInfo2 {
	
	public final String appName;
	public final String appVersion;
	
	public final String platformName;
	public final String platformVersion;
	
	public final String osVersion;
	public final String language;			
	public final String country;				
	public final String mobileCountryCode;		
	public final String mobileNetworkCode;		
	public final String model;
	public final String brand;	    

    public DeviceInfo2(final Context ctx) {
        // A null context is rejected up front because several of the lookups below take it.
        if (ctx == null) {
            throw new NullPointerException("context");
        }
        
        // Values are read once here and kept in final fields, so later changes to the app, locale
        // or network do not show up in this object.
        this.appName 			= NetworkUtils.getAppName(ctx);
        this.appVersion 		= NetworkUtils.getAppVersion(ctx);
        this.platformName 		= NetworkUtils.getPlatform();
        this.platformVersion 	= NetworkUtils.getSdkVersion();
        this.osVersion 			= NetworkUtils.getOsVersion();
        this.language 			= NetworkUtils.getLanguage3();
        this.country 			= NetworkUtils.getCountry3();
        this.mobileCountryCode 	= NetworkUtils.getMobileCountryCode(ctx);
        this.mobileNetworkCode 	= NetworkUtils.getMobileNetworkCode(ctx);
        this.model 				= NetworkUtils.getDeviceModel();
        this.brand 				= NetworkUtils.getDeviceManufacturer();
    }

    public final Map<String, String> toMap() {
    	// LinkedHashMap keeps the keys in the order they are put below, so iteration is stable; a
    	// null field is stored as a null value.
    	final Map<String, String> map = new LinkedHashMap<String, String>();
        
    	map.put("aName", 	this.appName);
    	map.put("aVer", 	this.appVersion);
    	map.put("pName", 	this.platformName);
    	map.put("pVer", 	this.platformVersion);
    	map.put("mVer", 	this.osVersion);
    	map.put("lang", 	this.language);
    	map.put("c", 		this.country);
    	map.put("mcc", 		this.mobileCountryCode);
    	map.put("mnc", 		this.mobileNetworkCode);
    	map.put("model", 	this.model);
    	map.put("brand", 	this.brand);
    	return map;
    }
}
