/*
 * An immutable holder for a decoration id, its DecorationInfoView details and a sentAt value;
 * unlike its neighbours, it is not Serializable.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;

import lombok.Value;

@Value
public class DecorationData {
    String decorationId;
    DecorationInfoView decorationInfo;
    Long sentAt;
}
