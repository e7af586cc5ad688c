/*
 * Serializable Lombok data record linking a user to a room, with the user's role there defaulting
 * to GUEST until set.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

/* 유저와 개설된 방과의 관계를 나타냅니다. */
@Data
public class UserRelation implements Serializable {
    private static final long serialVersionUID = -4315413076854257162L;

    private String roomId;              // 방 ID
    private String userId;              // 사용자 ID
    private UserView.Type userType = UserView.Type.GUEST;
}
