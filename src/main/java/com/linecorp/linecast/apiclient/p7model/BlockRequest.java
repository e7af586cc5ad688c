/*
 * Immutable serializable request carrying a user ID and a ReportCommentContent; Lombok @Value
 * generates the constructor, getters, equals and hashCode.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

/**
 * * userId：string type
 * * reportCommentContent：ReportCommentContent model
 */
@Value
public class BlockRequest implements Serializable{
	private static final long serialVersionUID = -6540907414100614035L;
	private final String userId;
    private final ReportCommentContent reportCommentContent;
}
