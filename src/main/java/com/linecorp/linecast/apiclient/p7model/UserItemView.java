/*
 * Serializable view of one user item; the final fields are fixed by the all-args constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public final class UserItemView implements Serializable {
  private static final long serialVersionUID = 87588334404620871L;

  private final long itemId;
  public String equipStatus;
  private final long expireTime;
  private final int remainCount;
  private final ServerTime serverTime;
  /**
   * Also a constructor argument, so the constructor's value replaces this false default.
   */
  public boolean isExpired = false;
}
