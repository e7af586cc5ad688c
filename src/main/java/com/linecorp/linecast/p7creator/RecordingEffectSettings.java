/*
 * Serializable holder of the camera, filter, sticker and voice-effect choices used while
 * recording. The constructor fixes the camera, selection and filter-enabled fields and then calls
 * resetToDefaults for the remaining effect fields, which can be reset again later without touching
 * those three.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.yuki.content.android.sticker.YukiSticker;

import java.io.Serializable;

public class RecordingEffectSettings implements Serializable
{
    String filterId;
    boolean filterEnabled;
    boolean flashOn;
    String label;
    boolean optionEnabled;
    String sessionId;
    int selectedIndex;
    int stickerId;
    boolean useFrontCamera;
    String voiceEffect;
    boolean voiceEffectEnabled;
    
    public RecordingEffectSettings() {
        this.useFrontCamera = false;
        // -1 lies outside any valid list index.
        this.selectedIndex = -1;
        this.filterEnabled = false;
        this.resetToDefaults();
    }
    
    public final void resetToDefaults() {
        this.sessionId = null;
        this.filterId = FilterType.defaultFilter.label;
        // The sticker id is taken from the empty sticker rather than from a literal.
        this.stickerId = YukiSticker.getEmptySticker().getStickerId();
        this.voiceEffectEnabled = false;
        this.voiceEffect = VoiceEffectListFragment.NONE_SELECT_EFFECT;
        this.flashOn = false;
        this.optionEnabled = false;
    }
}
