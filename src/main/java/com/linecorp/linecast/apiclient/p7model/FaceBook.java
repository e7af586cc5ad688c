/*
 * Immutable record linking a user id to Facebook account details and a token-validity flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

/**
 * 유저와 페이스북연동 정보
 */
@Data
public final class FaceBook implements Serializable {
    private final String snsType;
    private final String userId;
    private final String snsUserId;
    private final String snsUserName;
    private final boolean validToken;
}
