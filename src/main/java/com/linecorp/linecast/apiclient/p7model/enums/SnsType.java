/*
 * Five social network types; declaration order fixes each ordinal() value.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum SnsType {
    FACEBOOK, GOOGLE, TWITTER, YOUTUBE, INSTAGRAM
}
