/*
 * Carries one item id; @Data makes it the only constructor argument and immutable.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public final class UserItemRequest implements Serializable {
  private static final long serialVersionUID = 7013934114061592363L;

  private final long itemId;
}
