package com.cyvevik.crash;

/**
 * Session Log mode Enum Class
 */
public enum SessionLogMode {
	/**
	 * NONE turns off the session log; the others choose whether it is also saved.
	 */
	NONE,
	SEND_SESSION_WITHOUT_SAVE,
	SEND_SESSION_WITH_SAVE
}
