/*
 * Step for the seek bar tooltip, which acts as its own popup's bitmap source so the highlight
 * shows the seek bar with its playback controls hidden. The popup sits above the anchor with a
 * negative offset that moves the arrow and bubble 24 dp toward it, and no visibility condition
 * gates it.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.live.R;

public final class SeekBarHandler extends TooltipHandler implements TooltipPopup.BitmapSource {

    public static String name = "SeekBar";

    public SeekBarHandler(View anchor, View parent) {
        super(anchor, parent);
    }

    @Override
    public final String getName(){
        return name;
    }

    @Override
    public final void createTooltip(){
        if(popup != null) popup.dismiss();

        popup = new TooltipPopup();
        popup.setDismissListener(this);
        // With the bubble above, the gap becomes dpToPx(-24 + 8.5), so the arrow lands 15.5 dp
        // lower than the anchor top minus its height, overlapping the anchor.
        popup.offset = -24;
        popup.setText(LineCastApp.getInstance().getResources().getString(R.string.liveglobal_archivedstream_tooltip_watchlivestreamhighlights));
        popup.showWithSource((ViewGroup) parent, anchor, TooltipManager.TooltipType.SEEKBAR, false, this);
    }

    @Override
    public final Bitmap capture(){
        // The drawing cache is read between the two calls, so the snapshot omits the pause, play,
        // position and duration views.
        setPlaybackControlsVisible(true);
        anchor.setDrawingCacheEnabled(true);
        Bitmap image = anchor.getDrawingCache();
        setPlaybackControlsVisible(false);
        return image;
    }

    // true hides the playback controls, false restores them and hides the thumb display
    private void setPlaybackControlsVisible(boolean visible){
        View pauseBtn = anchor.findViewById(R.id.current_status_pause);
        View playBtn = anchor.findViewById(R.id.current_status_play);
        View currentPos = anchor.findViewById(R.id.current_position);
        View duration = anchor.findViewById(R.id.duration);
        // Each lookup may return null when the anchor lacks that child, so every change below is
        // null-guarded.
        View thumbDisplay = anchor.findViewById(R.id.seekbar_thumb_display);

        if(visible) {
            if (pauseBtn != null) pauseBtn.setVisibility(View.INVISIBLE);
            if (playBtn != null) playBtn.setVisibility(View.INVISIBLE);
            if (currentPos != null) currentPos.setVisibility(View.INVISIBLE);
            if (duration != null) duration.setVisibility(View.INVISIBLE);
        }
        else {
            if (pauseBtn != null) pauseBtn.setVisibility(View.VISIBLE);
            if (currentPos != null) currentPos.setVisibility(View.VISIBLE);
            if (duration != null) duration.setVisibility(View.VISIBLE);
            if (thumbDisplay != null) thumbDisplay.setVisibility(View.INVISIBLE);
        }
    }
}
