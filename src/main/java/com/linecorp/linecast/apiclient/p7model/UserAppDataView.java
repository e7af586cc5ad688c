/*
 * Immutable user snapshot with country, id, streamer and user levels, schedules, equipped item and
 * a VIP flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class UserAppDataView {
    private final String country;
    private final String userId;
    private final int streamerLevel;
    private final int userLevel;
    private final List<UserScheduleView> schedules;
    private final EquipItemView equipItem;
    private final boolean vipUser;
}
