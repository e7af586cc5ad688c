/*
 * Immutable wrapper around a list of ranking event entries.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Value;

@Value
public class RankingEventInfoListView {

    private final List<RankingEventInfoView> rankingEventList;
}
