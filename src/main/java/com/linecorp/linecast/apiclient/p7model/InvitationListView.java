/*
 * Mutable holder for one list of strings; Lombok generates accessors, equality and toString for
 * it.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class InvitationListView {
    @Getter @Setter
    private List<String> invitationList;
}
