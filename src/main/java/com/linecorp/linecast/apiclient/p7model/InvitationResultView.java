/*
 * Mutable @Data bean with a string list and an int count, both settable.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Data;

@Data
public class InvitationResultView {
    private List<String> failList;
    private int invitationCount;
}
