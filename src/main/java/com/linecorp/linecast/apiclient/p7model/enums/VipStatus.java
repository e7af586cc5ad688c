/*
 * Four VIP states; REWARD_ACTIVE is declared last, so its ordinal is three.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum VipStatus {
    ACTIVE, PROTECTED, INACTIVE, REWARD_ACTIVE
}
