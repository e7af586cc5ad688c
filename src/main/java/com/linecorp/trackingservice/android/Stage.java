package com.linecorp.trackingservice.android;

/**
 * 로그 수집 서버 환경 설정 값
 *
 */
public enum Stage {

    LOCAL("local"),

    ALPHA("alpha"),

    BETA("beta"),

    RC("rc"),

    /**
     * The value string is exposed through Environment.getModeValue.
     */
    RELEASE("release");

    private Stage(String value) {
        this.value = value;
    }

    final String value;
}
