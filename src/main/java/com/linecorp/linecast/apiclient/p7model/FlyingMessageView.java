/*
 * Serializable mutable bean holding a flying-message item's coin type, duration, item id and
 * price, with Lombok-generated accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class FlyingMessageView implements Serializable {

    private static final long serialVersionUID = 3587496350621424292L;

    private String coinType;

    private long duration;

    private String itemId;

    private int price;
}
