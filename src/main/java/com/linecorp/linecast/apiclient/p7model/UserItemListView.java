/*
 * Serializable holder for a user item list; @Data takes the list as its only constructor argument.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public final class UserItemListView implements Serializable {
  private static final long serialVersionUID = 7310583212602691929L;

  private final List<UserItemView> userItemList;
}
