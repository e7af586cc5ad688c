/*
 * Carries a password, URL and user id as mutable strings; nothing is validated, and each field
 * stays null until its setter runs.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

@Keep
public
class BroadcastInfo
{
	private String pwd;
	private String url;
	private String userId;
	
	@Keep
	public String
	getPwd()
	{
		return pwd;
	}
	
	@Keep
	public String
	getUrl()
	{
		return url;
	}
	
	@Keep
	public String
	getUserId()
	{
		return userId;
	}
	
	@Keep
	public void
	setPwd(String p)
	{
		pwd = p;
	}
	
	@Keep
	public void
	setUrl(String u)
	{
		url = u;
	}
	
	@Keep
	public void
	setUserId(String id)
	{
		userId = id;
	}
}
