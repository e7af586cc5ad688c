/*
 * Serializable Lombok data holder for a user's display details, level, role and block flag; status
 * defaults to NORMAL and role to GUEST until a setter changes them.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserView implements Serializable {
    private static final long serialVersionUID = 8503287784972345635L;

    public enum Type {
        GUEST,
        FAN,
        OWNER
    }

    public enum Status {
        NORMAL,
        DELETED
    }

    private String id;
    private String name;
    private String profileImageUrl;
    private int userLevel;
    private Status userStatus = Status.NORMAL;
    private Type type = Type.GUEST;
    private boolean blocked;
}
