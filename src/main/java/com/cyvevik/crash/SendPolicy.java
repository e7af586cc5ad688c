package com.cyvevik.crash;

/**
 * Session Log 및 App Crash 에 대한 Send 옵션을 지정할 수 있습니다.
 */
public interface SendPolicy {
    /**
     * 앱 크래쉬 발생에 대한 오류 센딩을 결정합니다.
     */
    boolean shouldSendOnCrash();

    /**
     * Session 로그 전송에 대한 정책을 설정합니다.
     *
     * @return {@code true} 인경우 -> Session Log 를 전송옵션을 True 인경우 전송
     */
    boolean shouldSendSessionLog();
}
