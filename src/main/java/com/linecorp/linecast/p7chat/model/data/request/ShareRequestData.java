/*
 * Immutable, serializable request body that holds only a list of Social entries. equals and
 * hashCode are written by hand around that one list.
 */
package com.linecorp.linecast.p7chat.model.data.request;

import com.linecorp.linecast.p7chat.model.Social;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public final class ShareRequestData implements Serializable {
  private static final long serialVersionUID = -9071413706526562779L;

  private final List<Social> social;

  public ShareRequestData(List<Social> social) {
    this.social = social;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ShareRequestData)) {
      return false;
    }
    final ShareRequestData other = (ShareRequestData) o;
    final List<Social> thisSocial = getSocial();
    final List<Social> otherSocial = other.getSocial();
    // A null list matches only another null list. Otherwise the two lists must hold equal elements
    // in the same order.
    if (thisSocial == null ? otherSocial != null : !thisSocial.equals(otherSocial)) {
      return false;
    }
    return true;
  }

  // null field hashes as 0
  @Override
  public int hashCode() {
    final List<Social> thisSocial = getSocial();
    // A null list gives 59. Any other list gives 59 plus the list's own hash, which keeps this
    // consistent with equals.
    return 59 + (thisSocial == null ? 0 : thisSocial.hashCode());
  }
}
