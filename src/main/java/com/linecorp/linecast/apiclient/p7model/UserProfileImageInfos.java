/*
 * Serializable wrapper for profile image entries; the list is set once through @Data's
 * constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public final class UserProfileImageInfos implements Serializable {
  private static final long serialVersionUID = -814793028888424687L;

  private final List<ObsInfo> profileImageInfos;
}
