/*
 * Immutable ruby balance holding current, cash-out and accumulated totals as ints.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class MyRubyBalance {
    int current;
    int cashOut;
    int accumulatedTotal;
}
