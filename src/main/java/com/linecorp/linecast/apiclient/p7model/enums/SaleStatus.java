/*
 * Four sale states, WAIT_FOR_SALE, ON_SALE, SOLD_OUT and CLOSED, in declared order.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum SaleStatus {

    WAIT_FOR_SALE, ON_SALE, SOLD_OUT, CLOSED
}
