/*
 * Holds admin ids and a blocking flag, both set once by @Data's constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Data;

@Data
public final class UserManageInfoView {
  private final List<String> streamAdminIdList;
  private final boolean blocking;
}
