package com.symelor.core;

/**
 * 전송 Mode 시 입력은 이 enum 값 중에서 설정하는 것이다.
 *
 */
public enum SendMode {
    /**
     * Sends everything regardless of network; this is the default.
     */
    ALL, /* 무조건 전부 서버로 전송한다. 기본값이다. */
    ONLY_WIFI_WITHOUT_FILE_SAVE, /* Wi-Fi 가 연결되어 있는 경우에만 로그를 전송한다. */
    /**
     * Stored logs are resent once at init when Wi-Fi is connected.
     */
    ONLY_WIFI_WITH_FILE_SAVE /* Wi-Fi 가 연결되어 있는 경우에만 로그를 전송한다. Not Connected 시 해당 로그를 들고 있다가, Connected 시 처음에 한번 전송한다. */
}
