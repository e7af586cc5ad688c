/*
 * Enum for program status: WAIT, ING or FINISHED.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class ProgramStatus {
    WAIT,
    ING,
    FINISHED
}
