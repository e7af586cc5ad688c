/*
 * A mutable gift payload that adds quantity and comboCount to the fields inherited from
 * GiftDataBase.
 */
package com.linecorp.linecast.p7chat.model.data;

import lombok.Data;

@Data
public class GiftData extends GiftDataBase {
    private static final long serialVersionUID = 6477574744423603740L;

    private int quantity;
    private int comboCount;
}
