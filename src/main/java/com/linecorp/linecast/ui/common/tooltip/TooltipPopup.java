/*
 * Draws one tooltip as a dimmed overlay filling a parent view group, holding a copy of the anchor
 * laid over the anchor's own spot plus an arrow and a text bubble above or below it. The children
 * are built in the order highlight, arrow, text, since the text's position reads the arrow's
 * layout params. An overlay click removes the overlay, reverts per-type visibility changes and
 * calls the dismiss listener; refresh rebuilds the children when the anchor's visible rectangle
 * has changed.
 */
package com.linecorp.linecast.ui.common.tooltip;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.linecorp.linecast.ui.common.tooltip.TooltipManager.TooltipType;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public final class TooltipPopup {
    private View anchor;
    private TooltipManager.TooltipType type;
    private ViewGroup parent;
    private FrameLayout overlay;
    private ImageView highlightView;
    private ImageView arrowView;
    private TextView textView;

    private Rect anchorRect = new Rect();
    private boolean below = true; //show tooltip below the anchor?

    public boolean showing = false;
    public DismissListener listener = null;

    public String text = "";

    /**
     * Extra gap in dp added to the arrow and text distance from the anchor; a negative value pulls
     * both toward the anchor.
     */
    public int offset = 0;
    public int leftEdgeMargin = 32;
    public int rightEdgeMargin = 31;


    public final void useNarrowLeftMargin() {
        this.leftEdgeMargin = 15;
    }

    public final void useNarrowRightMargin() {
        this.rightEdgeMargin = 15;
    }

    public final void show(ViewGroup parent, View anchor, TooltipType type, boolean below) {
        showWithSource(parent, anchor, type, below, null);
    }

    public final void showWithSource(ViewGroup parent, View anchor, TooltipType type, boolean below, BitmapSource source) {
        if (parent == null) return;

        this.parent = parent;
        this.anchor = anchor;
        this.type = type;
        this.below = below;

        buildViews(source);

        showing = true;
    }

    private void buildViews(BitmapSource source) {
        if(type.equals(TooltipType.DOUBLETAB)){
            // DOUBLETAB anchors are forced visible so they can be measured and copied; an overlay
            // click hides them again.
            anchor.setVisibility(View.VISIBLE);
        }

        anchor.getGlobalVisibleRect(anchorRect);

        overlay = new FrameLayout(parent.getContext());
        overlay.setBackgroundColor(parent.getResources().getColor(R.color.black50));
        // Clickable and focusable so the overlay takes the touches aimed at the views beneath it
        // and turns a tap into a dismissal.
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setOnClickListener(this::onOverlayClicked);
        // Forced left-to-right so children placed by left and top margins under top-start gravity
        // stay put in right-to-left locales.
        ViewCompat.setLayoutDirection(overlay, ViewCompat.LAYOUT_DIRECTION_LTR);

        addHighlight(source);
        addArrow();
        addText();

        parent.addView(overlay,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addHighlight(BitmapSource source) {
        highlightView = new ImageView(parent.getContext());

        Drawable highlightBg = anchor.getBackground();
        // The anchor's background is used if present; an ImageView without one falls back to its
        // image, and a ViewGroup without one is captured as a bitmap.
        if(highlightBg == null && anchor instanceof ImageView) {
            highlightBg = ((ImageView) anchor).getDrawable();
        }
        else if(highlightBg == null && anchor instanceof ViewGroup){

            Bitmap image;
            if(source != null){
                image = source.capture();
            }
            else {
                anchor.setDrawingCacheEnabled(true);
                image = ((ViewGroup) anchor).getDrawingCache();
            }

            if (image != null) {
                // Copied because destroyDrawingCache below releases the cached bitmap.
                highlightBg = new BitmapDrawable(anchor.getResources(), Bitmap.createBitmap(image));
            }
            if (source == null) {
                anchor.setDrawingCacheEnabled(false);
                anchor.destroyDrawingCache();
            }
        }
        else if(anchor instanceof ViewGroup && source != null){
            highlightBg = new BitmapDrawable(anchor.getResources(), source.capture());
        }
        if(highlightBg != null)highlightView.setBackground(highlightBg);


        // Sized and placed exactly over the anchor, so the anchor appears undimmed through the
        // overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
        params.leftMargin = anchorRect.left;
        params.topMargin = anchorRect.top;

        overlay.addView(highlightView, params);
    }

    private void addArrow() {
        arrowView = new ImageView(parent.getContext());
        arrowView.setBackgroundResource(R.drawable.img_tooltip_arrow);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(12),
                DisplayUtil.dpToPx(7));
        // Centers the arrow on the anchor: an anchor at left 100 and width 60, with an arrow that
        // comes out 24 px wide, gives 100 + (60 - 24) / 2 = 118.
        params.leftMargin = anchorRect.left + (anchorRect.width() - params.width) / 2;

        if (below) {
            params.topMargin = anchorRect.top + anchorRect.height() + DisplayUtil.dpToPx(offset + 3.5f);
        } else {
            // Above the anchor the arrow is flipped to point down, and its top is the anchor top
            // minus its own height minus the gap.
            arrowView.setRotation(180);
            params.topMargin = anchorRect.top - params.height - DisplayUtil.dpToPx(offset + 8.5f);
        }

        overlay.addView(arrowView, params);
    }

    private void addText() {
        textView = new TextViewCompat(parent.getContext());
        textView.setText(text);
        textView.setTextSize(2, 14);
        textView.setMaxWidth(DisplayUtil.dpToPx(250));
        textView.setMaxLines(3);
        if(type.equals(TooltipType.OTHER)){
            textView.setGravity(Gravity.CENTER);
        }
        else {
            textView.setGravity(Gravity.START);
        }
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.img_live_bg_tooltip);
        textView.setPadding(
                DisplayUtil.dpToPx(15), DisplayUtil.dpToPx(11),
                DisplayUtil.dpToPx(15), DisplayUtil.dpToPx(11));

        // Zero specs are UNSPECIFIED, so the bubble takes its natural size, bounded by the 250 dp
        // max width and three lines.
        textView.measure(0, 0);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                textView.getMeasuredWidth(),
                textView.getMeasuredHeight());
        // Centered on the anchor, then pulled in from an edge: with parent width 1080, bubble
        // width 500 and an anchor at left 900 width 100, the centered left is 700, whose right
        // edge 1200 overflows, so it becomes 1080 - 500 - dpToPx(rightEdgeMargin).
        params.leftMargin = anchorRect.left + (anchorRect.width() - params.width) / 2;
        if (params.leftMargin < 0) {
            params.leftMargin = DisplayUtil.dpToPx(leftEdgeMargin);
        } else {
            if (params.leftMargin + params.width > parent.getWidth()) {
                params.leftMargin = parent.getWidth() - params.width - DisplayUtil.dpToPx(rightEdgeMargin);
            }
        }

        if (below) {
            params.topMargin = anchorRect.top + anchorRect.height() + arrowView.getLayoutParams().height + DisplayUtil.dpToPx(offset + 3.5f);
        } else {
            params.topMargin = anchorRect.top - params.height - arrowView.getLayoutParams().height - DisplayUtil.dpToPx(offset + 8.5f);
        }

        overlay.addView(textView, params);
    }

    public final void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public final void setText(String text){
        this.text = text;
    }

    public final void dismiss() {
        // Unlike an overlay click, this neither calls the listener nor reverts anchor visibility
        // changes, so the chain does not advance.
        parent.removeView(overlay);
        showing = false;
    }

    public final void refresh() {
        if(!showing) return;

        if (parent == null || overlay == null || anchor == null) return;
        Rect currentRect = new Rect();
        anchor.getGlobalVisibleRect(currentRect);
        if (currentRect.equals(anchorRect)) {
            return;
        }
        overlay.removeAllViews();
        anchorRect = currentRect;
        // A null source makes a rebuilt ViewGroup highlight come from the drawing cache instead of
        // the handler's capture.
        addHighlight(null);
        addArrow();
        addText();
    }


    private void onOverlayClicked(View v) {
        parent.removeView(overlay);

        if(type.equals(TooltipManager.TooltipType.DOUBLETAB)){
            anchor.setVisibility(View.INVISIBLE);
        }
        if(type.equals(TooltipManager.TooltipType.SEEKBAR)){
            // Brings back the thumb display that the seek bar capture hid.
            anchor.findViewById(R.id.seekbar_thumb_display).setVisibility(View.VISIBLE);
        }

        showing = false;
        if (listener != null) listener.onDismiss();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface BitmapSource {
        Bitmap capture();
    }
}
