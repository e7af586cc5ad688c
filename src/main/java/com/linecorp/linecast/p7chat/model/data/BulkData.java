/*
 * Wraps a list of nested Payload objects, so one payload can carry several others; Lombok @Value
 * exposes the list only through a getter.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.linecorp.linecast.p7chat.model.Payload;

import java.io.Serializable;
import java.util.List;

import lombok.Value;

@Value
public class BulkData implements Serializable {
    private static final long serialVersionUID = -870658971987136238L;
    List<Payload> payloads;
}
