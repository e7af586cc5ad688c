/*
 * Two package kinds, SINGLE and SET, with no fields or methods.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum PackageType {
    SINGLE, SET
}
