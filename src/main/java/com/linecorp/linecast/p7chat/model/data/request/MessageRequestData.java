/*
 * Immutable, serializable request body that pairs a message text with a list of Social entries.
 * Either field may be null. The hand-written equals and hashCode treat two nulls as equal and
 * compare the list with its own equals, so element order counts.
 */
package com.linecorp.linecast.p7chat.model.data.request;

import com.linecorp.linecast.p7chat.model.Social;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public final class MessageRequestData implements Serializable {
  private static final long serialVersionUID = -1222293264759286027L;

  private final String message;
  private final List<Social> social;

  public MessageRequestData(String message, List<Social> social) {
    this.message = message;
    this.social = social;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof MessageRequestData)) {
      return false;
    }
    final MessageRequestData other = (MessageRequestData) o;
    final String thisMessage = getMessage();
    final String otherMessage = other.getMessage();
    // Null-safe comparison: a null message matches only another null message.
    if (thisMessage == null ? otherMessage != null : !thisMessage.equals(otherMessage)) {
      return false;
    }
    final List<Social> thisSocial = getSocial();
    final List<Social> otherSocial = other.getSocial();
    // The lists are compared element by element and in order.
    if (thisSocial == null ? otherSocial != null : !thisSocial.equals(otherSocial)) {
      return false;
    }
    return true;
  }

  // null fields hash as 0
  @Override
  public int hashCode() {
    final String thisMessage = getMessage();
    int result = 59 + (thisMessage == null ? 0 : thisMessage.hashCode());
    final List<Social> thisSocial = getSocial();
    // With both fields null the result is (59 + 0) * 59 + 0 = 3481. Objects that are equal under
    // equals always get the same value.
    return result * 59 + (thisSocial == null ? 0 : thisSocial.hashCode());
  }
}
