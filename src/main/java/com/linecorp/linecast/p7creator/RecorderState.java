package com.linecorp.linecast.p7creator;

import android.content.Context;

import com.linecorp.linecast.p7creator.pk.CreatorPrefs;

import java.io.Serializable;

public class RecorderState extends RecordingEffectSettings implements Serializable {

  /**
   * Broadcast title typed on the preview screen or changed on air.
   */
  String title;
  boolean shareToTwitter;
  boolean soundMuted;
  boolean guestCallExpanded;
  /**
   * 1 once a guest is invited, 0 when no guest slot is in use.
   */
  int guestAreaState;
  /**
   * URL of the last cover image, offered again on the next preview.
   */
  String previousCoverImage;

  public final void save(Context context) {
    CreatorPrefs.getInstance(context).setSaveSetting(this);
  }

  /**
   * Returns the saved settings, or fresh defaults when nothing is stored.
   */
  public static RecorderState load(Context context) {
    RecorderState nss = CreatorPrefs.getInstance(context).getSaveSetting();
    return nss != null ? nss : new RecorderState();
  }
}
