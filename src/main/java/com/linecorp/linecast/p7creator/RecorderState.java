package com.linecorp.linecast.p7creator;

import android.content.Context;

import com.linecorp.linecast.p7creator.pk.CreatorPrefs;

import java.io.Serializable;

public class RecorderState extends RecordingEffectSettings implements Serializable {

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
