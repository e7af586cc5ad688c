/*
 * Extends the user view with a block type, with Lombok accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.BlockType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
public class UserBlockedView extends UserView {
  private static final long serialVersionUID = 2281107015542138497L;
  BlockType blockType;
}
