/*
 * Static settings for the board screen that BoardHelper reads: the activity class its start
 * methods launch and the orientation loadPage applies. Most fields are volatile, so a value set on
 * one thread is seen by others.
 */
package jp.quatenex.common.android.notice.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NoticeConfig {
	
	/**
	 * 공지시 사용할 Activity 클래스
	 */
	private static Class<?> activityClass = NoticeActivity.class;
	
	/**
	 * 로딩 타임아웃
	 */
	private static volatile long timeout = 60;
	
	/**
	 * 공지 페이지 방향
	 */
	private static volatile int orientation = -1;
	
	private static volatile List<String> hosts = new ArrayList<String>(Arrays.asList(
			"cs.service.example",
			"cs.alpha.service.example",
			"cs.beta.service.example",
			"contact.beta.service.example",
			"contact.service.example"
	));
	
	/**
	 * Lets a host app choose the Activity that BoardHelper's start methods launch.
	 */
	public static void setActivityClass(Class<?> clazz) {
		activityClass = clazz;
	}
	
	public static Class<?> getActivityClass() {
		return activityClass;
	}

	public static long getTimeout() {
		return timeout;
	}
	
	public static void setTimeout(long timeout) {
		NoticeConfig.timeout = timeout;
	}
	
	/**
	 * The default is -1, which loadPage treats as no fixed orientation.
	 */
	public static int getOrientation() {
		return orientation;
	}

	public static List<String> getHosts() {
		return hosts;
	}

}
