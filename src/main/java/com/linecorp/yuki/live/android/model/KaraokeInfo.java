/*
 * Holds one file name with a getter and setter; it stays null until set.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

@Keep
public
class KaraokeInfo
{
	private String fileName;
	
	@Keep
	public 
	String getFileName() 
	{
		return fileName;
	}

	@Keep
	public 
	void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}
}
