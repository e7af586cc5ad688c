/*
 * Error details for a section of the combined notices payload that has no "result", filled by the
 * error converter; timestamp is 0 until set.
 */
package jp.quatenex.common.android.notice.model;

public final class NoticeErrorDto { 

	public String errorCode;
    public String errorMessage;
    public long timestamp;
	
	@Override
	public final String toString() {
		return "NoticeErrorDto [errorCode=" + errorCode + ", errorMessage=" + errorMessage
				+ ", timestamp=" + timestamp + "]";
	}
}
