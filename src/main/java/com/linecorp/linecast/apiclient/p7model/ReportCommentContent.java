/*
 * Immutable serializable record of a reported comment: its text and message id plus the room,
 * stream and program ids.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class ReportCommentContent implements Serializable {
    private static final long serialVersionUID = 6203604618514792275L;
    String message;
    String messageId;
    String roomId;
    String streamId;
    String programId;
}
