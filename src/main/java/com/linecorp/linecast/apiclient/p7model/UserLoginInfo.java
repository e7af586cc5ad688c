/*
 * Holds login data: sign-up flag, country, auth token, user, linked social accounts and profile
 * images, with Lombok accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class UserLoginInfo implements Serializable {
  private static final long serialVersionUID = -832717342700566228L;

  /**
   * Boxed Boolean, so it can be null when absent, unlike resetContents.
   */
  private Boolean signUp;
  private String country;
  private AuthTokenInfo authTokenInfo;
  private UserView user;
  private SnsAccount snsAccounts;
  private boolean resetContents;
  private UserProfileImageInfos profileImageInfoList;

  @Getter
  @Setter
  @ToString
  @EqualsAndHashCode
  public static class SnsAccount implements Serializable {
    @SerializedName(value = "GOOGLE")
    private Google google;
    @SerializedName(value = "FACEBOOK")
    private FaceBook faceBook;
    @SerializedName(value = "TWITTER")
    private Twitter twitter;
  }
}
