/*
 * Immutable serializable request pairing a stream ID with the list of bookmark ranges given for
 * that stream.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Value;

@Value
public class BookmarkListRequest implements Serializable {
	private static final long serialVersionUID = 7013934114061592363L;
	private final String streamId;
    private final List<BookmarkView> bookmarkRequestList;
}
