/*
 * Computes a starting center for a new placard as fractions of the container's size. For text, it
 * inflates and measures the message layout with the default title, then adds fixed dp offsets to
 * half its size, mirroring the x ratio in right-to-left layouts. For other types only the y ratio
 * is set, from a base height plus half the animation height, and the x ratio stays 0. A container
 * with zero size makes the ratios infinite, so it must already be laid out.
 */
package com.linecorp.linecast.ui.placard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public final class PlacardPositioner {
    public float centerXRatio = 0;
    public float centerYRatio = 0;
    private ViewGroup container;
    private DecorationResourceInfoView resource;
    private TextView textView;

    private int xOffsetDp = 160;

    private int baseHeightDp = 140;
    private int yOffsetDp = 128;

    public PlacardPositioner(DecorationResourceInfoView resource, ViewGroup container) {
        this.resource = resource;
        this.container = container;
        if (resource.getType().equals("text")) {
            View root = LayoutInflater
                    .from(this.container.getContext())
                    .inflate(R.layout.layout_placard_message,
                            this.container, false);
            textView = root.findViewById(R.id.item_content);
            textView.setText(this.resource.getDefaultTitle());
            // UNSPECIFIED lets the layout take its natural size for the title, without the
            // container's limits.
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Example: a measured width of 200 px at density 2 gives x = 100 + 320 = 420. In a
            // 1080 px wide container, centerXRatio = 420 / 1080 ≈ 0.39.
            int x = root.getMeasuredWidth() / 2 + UiUtil.dipToPixelsInt(xOffsetDp);
            int y = root.getMeasuredHeight() / 2 + UiUtil.dipToPixelsInt(yOffsetDp);
            int maxX = this.container.getWidth();
            int maxY = this.container.getHeight();
            centerXRatio = x / (float) maxX;
            centerYRatio = y / (float) maxY;
            if (ViewLayoutUtils.isViewRtl(container)) {
                // In right-to-left layouts the same distance is measured from the right edge.
                centerXRatio = 1 - centerXRatio;
            }
        } else {
            // Half the animation height is added in dp before conversion. For example, an
            // animation height of 60 gives 140 + 30 = 170 dp.
            int height = UiUtil.dipToPixelsInt(baseHeightDp + this.resource.getAssets().getAnimationHeight() / 2);
            centerYRatio = height / (float) this.container.getHeight();
        }
    }
}
