/*
 * Immutable Lombok view pairing a user with whether its display ID can change and its linked SNS
 * profiles.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Value;

@Value
public class UserProfileView {
    UserView user;
    boolean displayIdModifiable;
    List<SnsUserProfileView> snsUserProfileList;
}
