/*
 * Mutable holder for one boolean, set in the constructor and changeable later through the public
 * field.
 */
package com.linecorp.linecast.ui.setting.model;

public final class BooleanFlag {
  public boolean enabled;

  public BooleanFlag(boolean val) {
    enabled = val;
  }
}
