/*
 * Three gender values, with NONE declared first so its ordinal is zero.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum Gender {
    NONE,
    MALE,
    FEMALE,
}
