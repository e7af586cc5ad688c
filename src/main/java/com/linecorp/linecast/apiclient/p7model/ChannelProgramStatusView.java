/*
 * Immutable serializable wrapper around a single ProgramStatus value, with equality and hashing
 * based on that one field.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus;

import java.io.Serializable;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelProgramStatusView implements Serializable {
    private static final long serialVersionUID = -6381274743022787318L;

    /**
     * May be null; the constructor does no check.
     */
    private final ProgramStatus programStatus;

    public ChannelProgramStatusView(ProgramStatus programStatus) {
        this.programStatus = programStatus;
    }
}
