/*
 * Mutable Lombok bean holding the name, gender and description sent in a user profile request.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.Gender;

import lombok.Data;

@Data
public class UserProfileRequest {
    private String name;
    private Gender gender;
    private String description;
}
