/*
 * Shows any content in a PopupWindow framed by a bubble background, placed just above or below an
 * anchor view and kept inside horizontal screen margins. TooltipBuilder collects TooltipParams.
 * build then checks them, inflates the frame layout, picks the background drawable, measures the
 * content, computes screen coordinates and shows the window, all in one pass. The returned Tooltip
 * keeps the window so callers can check and dismiss it.
 */
package com.linecorp.linecast.messageboard.popup;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public final class Tooltip {
    FrameLayout contentLayout;
    View contentView;
    /**
     * Set by build and cleared by dismiss, so isShowing reports false after dismissal.
     */
    PopupWindow popupWindow;

    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Dropping the reference turns later dismiss and isShowing calls into no-ops.
            popupWindow = null;
        }
    }

    /**
     * Margins are pixels measured from the screen edges. alignRight sets only leftMargin and
     * alignLeft sets only rightMargin, so the other side stays 0 unless both were called.
     */
    static final class TooltipParams {
        View anchor;
        View contentView;
        boolean anchorBelow = true;
        int leftMargin = 0;
        int rightMargin = 0;
        PopupWindow.OnDismissListener dismissListener;
        boolean useEdgeBackground = true;
    }


    public static final class TooltipBuilder {
        final TooltipParams params;

        public TooltipBuilder() {
            this.params = new TooltipParams();
        }

        public final com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder anchor(View anchor) {
            params.anchor = anchor;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder contentView(View contentView) {
            params.contentView = contentView;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder anchorBelow(boolean below) {
            params.anchorBelow = below;
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder alignRight() {
            // Selects the edge-style background and reserves a 15 dp start-side margin; build
            // treats leftMargin as the left side in left-to-right layouts and as the right side in
            // right-to-left ones.
            params.useEdgeBackground = true;
            params.leftMargin = DisplayUtil.dpToPx(15.0F);
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder alignLeft() {
            // Mirror of alignRight: selects the other background and a 15 dp end-side margin.
            params.useEdgeBackground = false;
            params.rightMargin = DisplayUtil.dpToPx(15.0F);
            return this;
        }

        public final com.linecorp.linecast.messageboard.popup.Tooltip.TooltipBuilder dismissListener(PopupWindow.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public final Tooltip build() {
            // Returns null without showing anything when the anchor or its context is missing, or
            // when no content view was given. The anchor is checked first.
            boolean checkParams = true;
            if (params.anchor == null || params.anchor.getContext() == null) {
                Logger.debug("CustomMenuPopupWindow", "checkParameters anchor == null || anchor.getContext() == null");
                checkParams = false;
            } else if (params.contentView == null) {
                Logger.debug("CustomMenuPopupWindow", "checkParameters contentView == null");
                checkParams = false;
            }
            if (!checkParams) {
                return null;
            }

            Tooltip tooltip = new Tooltip();

            if (params.anchorBelow) {
                tooltip.contentView = LayoutInflater.from(params.anchor.getContext()).inflate(R.layout.popup_window_tooltip_anchor_below, null);
            } else {
                tooltip.contentView = LayoutInflater.from(params.anchor.getContext()).inflate(R.layout.popup_window_tooltip_anchor_above, null);
            }
            tooltip.contentLayout = (FrameLayout) tooltip.contentView.findViewById(R.id.tooltip_content_layout);

            // Right-to-left layouts swap which drawable counts as edge and which as normal, so the
            // same setting appears mirrored on screen.
            if (params.anchorBelow) {
                int edgeResId = ViewLayoutUtils.isViewRtl(params.anchor) ? R.drawable.img_menu_bg_up_r : R.drawable.img_menu_bg_up_l;
                int normalResId = ViewLayoutUtils.isViewRtl(params.anchor) ? R.drawable.img_menu_bg_up_l : R.drawable.img_menu_bg_up_r;

                if (params.useEdgeBackground) {
                    tooltip.contentLayout.setBackgroundResource(edgeResId);
                } else {
                    tooltip.contentLayout.setBackgroundResource(normalResId);
                }
            } else {
                int edgeResId = ViewLayoutUtils.isViewRtl(params.anchor) ? R.drawable.img_menu_bg_down_r : R.drawable.img_menu_bg_down_l;
                int normalResId = ViewLayoutUtils.isViewRtl(params.anchor) ? R.drawable.img_menu_bg_down_l : R.drawable.img_menu_bg_down_r;

                if (params.useEdgeBackground) {
                    tooltip.contentLayout.setBackgroundResource(edgeResId);
                } else {
                    tooltip.contentLayout.setBackgroundResource(normalResId);
                }
            }
            tooltip.contentLayout.addView(params.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Passing UNSPECIFIED for both specs lets the content take its natural size. The
            // measured width and height then drive both the position math below and the window
            // size.
            tooltip.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            View rootDecorView = tooltip.contentView;
            {
                View anchor = params.anchor;

                Rect r = new Rect();
                int[] off = new int[2];
                anchor.getGlobalVisibleRect(r);

                // Centres the popup horizontally on the anchor. Example: an anchor at left 20 px
                // and 40 px wide, with a 200 px popup, gives 20 + (40 - 200) / 2 = -60.
                off[0] = r.left + (params.anchor.getWidth() - rootDecorView.getMeasuredWidth()) / 2;
                int leftMargin = ViewLayoutUtils.isViewRtl(params.anchor) ? params.rightMargin : params.leftMargin;
                int rightMargin = ViewLayoutUtils.isViewRtl(params.anchor) ? params.leftMargin : params.rightMargin;
                int maxRightPos = DisplayUtil.getScreenWidth() - rightMargin;

                // Clamps x into [leftMargin, screenWidth - rightMargin - width]. Continuing the
                // example with a 45 px left margin, -60 becomes 45. When the popup is wider than
                // the space between the margins, the left check takes effect first.
                if (off[0] < leftMargin) {
                    off[0] += (leftMargin - off[0]);
                } else if (off[0] > maxRightPos - rootDecorView.getMeasuredWidth()) {
                    off[0] -= (off[0] - (maxRightPos - rootDecorView.getMeasuredWidth()));
                }

                int gap = DisplayUtil.dpToPx(3.0F);
                // Below: the popup starts 3 dp under the anchor's visible bottom. Above: the
                // popup's bottom ends 3 dp over the anchor's visible top.
                if (params.anchorBelow) {
                    off[1] = r.top + r.height() + gap;
                } else {
                    off[1] = r.top - rootDecorView.getMeasuredHeight() - gap;
                }

                tooltip.popupWindow = new PopupWindow();
                tooltip.popupWindow.setWidth(rootDecorView.getMeasuredWidth());
                tooltip.popupWindow.setHeight(rootDecorView.getMeasuredHeight());
                tooltip.popupWindow.setContentView(rootDecorView);
                tooltip.popupWindow.setTouchable(true);
                // A background drawable, together with the outside-touchable and focusable
                // settings, lets a touch outside the window or the back key close it. Closing it
                // this way fires the dismiss listener.
                tooltip.popupWindow.setBackgroundDrawable(new BitmapDrawable(params.anchor.getResources()));
                tooltip.popupWindow.setOutsideTouchable(true);
                tooltip.popupWindow.setFocusable(true);
                if (params.dismissListener != null) {
                    tooltip.popupWindow.setOnDismissListener(params.dismissListener);
                }
                // With NO_GRAVITY, off[0] and off[1] are offsets from the top-left of the screen,
                // and the anchor only supplies the window token.
                tooltip.popupWindow.showAtLocation(params.anchor, Gravity.NO_GRAVITY, off[0], off[1]);
            }

            return tooltip;
        }
    }
}
