/*
 * Gift data whose combo count is fixed at zero, whatever the base class would report.
 */
package com.linecorp.linecast.p7chat.model.data;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper false and no instance fields here, equality ignores all base-class state.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
public class PremiumGiftData extends GiftDataBase {

    private static final long serialVersionUID = 5865860309479064486L;

    @Override
    public int getComboCount() {
        return 0;
    }
}
