/*
 * Holds a user's home data: a required streamer plus optional coin balance, profile images and
 * flag fields, all with Lombok getters and setters.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Setter
public class UserHome implements Serializable {
  private static final long serialVersionUID = 3816817771740295298L;

  /**
   * Never null: both the constructor and setStreamer reject null.
   */
  @Getter @NonNull private StreamerView streamer;
  @Getter @Nullable private BillingBalance coinBalance;
  @Getter private String displayId;
  @Getter private boolean ongoingPledge;
  @Getter private UserProfileImageInfos profileImageInfoList;
  @Getter private boolean inventoryNotification;
  @Getter private boolean purchasableFirstProduct;
  @Getter private boolean itemShopNotification;
  @Getter private ServerTime vipUserTimeInfo;
  @Getter private String vipBadgeType;

  /**
   * The only constructor; every other field starts as null or false until set.
   */
  public UserHome(@NonNull StreamerView streamer) {
    if (streamer == null) {
      throw new NullPointerException("streamer");
    }
    this.streamer = streamer;
  }

  public void setStreamer(@NonNull StreamerView streamer) {
    if (streamer == null) {
      throw new NullPointerException("streamer");
    }
    this.streamer = streamer;
  }
}
