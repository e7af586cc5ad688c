/*
 * Computes where a new placard starts, as fractions of the container's width and height, based on
 * the resource info's type. The container must already be laid out, because its current width and
 * height are the divisors for the offsets.
 */
package com.linecorp.linecast.ui.placard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

public final class PlacardLayoutHelper {
    private DecorationResourceInfoView resourceInfo;
    public float relativeX = 0;
    public float relativeY = 0;
    private int textOffsetXDp = 160;// + width/2
    private int animationOffsetDp = 140;// + height/2
    private int textOffsetYDp = 128;//+ height/2
    private TextView textView;
    private ViewGroup containerView;

    public PlacardLayoutHelper(DecorationResourceInfoView pDecorationResourceInfoView, ViewGroup containerView) {
        resourceInfo = pDecorationResourceInfoView;
        this.containerView = containerView;
        if (resourceInfo.getType().equals("text")) {

            // Inflated against the container to get layout params but not attached, then measured
            // unconstrained to find the text's natural size.
            View messageContainerView = LayoutInflater.from(containerView.getContext()).inflate(R.layout.layout_placard_message, containerView, false);
            textView = (TextView) (messageContainerView.findViewById(R.id.item_content));
            textView.setText(resourceInfo.getDefaultTitle());
            messageContainerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int absoluteX = DialogHelper.dpToPx(textOffsetXDp) + messageContainerView.getMeasuredWidth() / 2;
            int absoluteY = DialogHelper.dpToPx(textOffsetYDp) + messageContainerView.getMeasuredHeight() / 2;
            int containerWidth = containerView.getWidth();
            int containerHeight = containerView.getHeight();
            // Example: if 160 dp is 480 px and the text measures 200 px wide, absoluteX is 580,
            // and a 1080 px container gives about 0.537; right-to-left layouts mirror this to
            // about 0.463.
            relativeX = (float) absoluteX / containerWidth;
            relativeY = (float) absoluteY / containerHeight;
            if (ViewUtils.isLayoutRtl(containerView)) {
                relativeX = 1 - relativeX;
            }
            return;
        }
        // For non-text types, half the animation height is added in dp before conversion, and
        // relativeX stays 0.
        int offset = animationOffsetDp + resourceInfo.getAssets().getAnimationHeight() / 2;
        int yAbsolute = DialogHelper.dpToPx(offset);
        int height = containerView.getHeight();
        relativeY = (float) yAbsolute / height;
    }
}
