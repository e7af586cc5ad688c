/*
 * Serializable, mutable pair of a user id and a user name, nested in RecallInfo, with
 * Lombok-generated accessors and equality.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

/**
 * userId, userName
 */
@Data
public class RecallUser implements Serializable {
    private static final long serialVersionUID = -3716665621851241648L;
    private String userId;
    private String userName;
}
