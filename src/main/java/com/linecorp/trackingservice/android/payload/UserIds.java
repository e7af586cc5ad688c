/*
 * Holds a user's tracking ids and ad-limit flags, and builds an ordered map of the ids under short
 * keys.
 */
package com.linecorp.trackingservice.android.payload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 사용자에 대한 정보를 담기 위한 객체 
 * Tracking Id에 대한 정보를 저장한다.
 * 
 */
public final class UserIds {
	public String trackingMemberId;
	public String trackingUserId;
	public String trackingTermId;
	public String trackingAdId;
	public Boolean adLimit        = Boolean.FALSE;
	public Boolean adLimitFlag    = Boolean.FALSE;
	
	public final Map<String, String> toMap() {
		final Map map = new LinkedHashMap();
		map.put("tmid", this.trackingMemberId);
		map.put("tuid", this.trackingUserId);
		map.put("ttid", this.trackingTermId);
		map.put("taid", this.trackingAdId);
		// ad_limit is added only when adLimit is true, so the default FALSE leaves it out.
		if (this.adLimit)
			map.put("ad_limit", this.adLimit);
		return map;
	}
}
