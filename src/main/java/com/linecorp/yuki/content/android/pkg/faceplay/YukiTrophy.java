/*
 * Holds the success and failure image strings for a trophy, with @Keep so that code shrinking
 * keeps the field names.
 */
package com.linecorp.yuki.content.android.pkg.faceplay;

import androidx.annotation.Keep;

@Keep
public class YukiTrophy {
	@Keep
	private String imageForSuccess;
	
	@Keep
	private String imageForFail;

	public String getImageForSuccess() {
		return imageForSuccess;
	}

	public void setImageForSuccess(String imageForSuccess) {
		this.imageForSuccess = imageForSuccess;
	}

	public String getImageForFail() {
		return imageForFail;
	}

	public void setImageForFail(String imageForFail) {
		this.imageForFail = imageForFail;
	}
}
