/*
 * Immutable, serializable request body holding a single quantity; Lombok supplies the getter,
 * toString, and equals and hashCode over that one int.
 */
package com.linecorp.linecast.p7chat.model.data.request;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class LoveRequestData implements Serializable {
  private static final long serialVersionUID = -2313750417669469244L;

  private final int quantity;

  public LoveRequestData(int quantity) {
    this.quantity = quantity;
  }
}
