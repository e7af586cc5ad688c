/*
 * Immutable holder for a title, subtitle and detail string, each assigned once in the constructor
 * and stored exactly as given, nulls included.
 */
package com.linecorp.linecast.ui.setting.model;

public final class LabeledText {

  public final String title;
  public final String subtitle;
  public final String detail;

  public LabeledText(String title, String subtitle, String detail) {
    this.title = title;
    this.subtitle = subtitle;
    this.detail = detail;
  }

}
