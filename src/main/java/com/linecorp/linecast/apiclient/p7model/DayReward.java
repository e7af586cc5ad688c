/*
 * Immutable daily reward entry: Lombok @Data generates the all-args constructor, getters, equals
 * and hashCode from the final fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class DayReward {
    private final int amount;
    private final int commonAmount;
    private final int day;
    private final String rewardType;
    private final boolean vipUser;
    private final int extraAmountForVIP;
}
