/*
 * Wraps the list of ongoing pledges returned by the server as one serializable value.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PledgeOngoingListView implements Serializable {
    private static final long serialVersionUID = -6811457974515145121L;

    private final List<PledgeInfoView> pledgeList;

}
