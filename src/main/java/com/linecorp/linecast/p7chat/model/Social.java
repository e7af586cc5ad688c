/*
 * A fixed set of three social network values, with no custom JSON names.
 */
package com.linecorp.linecast.p7chat.model;

public enum Social { FACEBOOK, TWITTER, LINE }
