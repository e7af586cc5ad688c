/*
 * Three program phases, WAIT, ING and FINISHED, in that declared order.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum ProgramStatus {
    WAIT, ING, FINISHED
}
