/*
 * Shows a pledge's progress as a still gauge frame loaded from assets, with a percentage label.
 * All four constructors go through init, which inflates the layout picked by the first styleable
 * attribute and binds the three views. setPledgeInfo then chooses the frame from the gauge, capped
 * at 100, and from whether the pledge failed. It also sets the label color from the status and the
 * current amount. setPledgeInfo needs the bound views, so it only works after init has inflated a
 * layout.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.live.R;

import java.util.Locale;

public class StaticPledgeProgressView extends FrameLayout {

    @Bind(R.id.pledge_progress) ImageView progress;
    @Bind(R.id.pledge_background) ImageView background;
    @Bind(R.id.pledge_percentage) TextView percentage;

    public StaticPledgeProgressView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public StaticPledgeProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public StaticPledgeProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StaticPledgeProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With null attrs and zero style values, the array holds only default values, so the
        // fallback layout is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.StaticPledgeProgressView, defStyleAttr, defStyleRes);
        if (ta != null) {
            // The first styleable attribute selects the layout to inflate
            int layoutRes = ta.getResourceId(0, R.layout.view_pledge_static_progress_view_type_a);
            View root = inflate(context, layoutRes, this);
            ButterKnife.bind(this, root);
            // The typed array is recycled once the layout id has been read and the views are
            // bound.
            ta.recycle();
        }
    }

    public final void setPledgeInfo(PledgeInfoView pledgeInfoView) {
        // The gauge is read as a percentage. The label shows it unclamped, so 130 reads "130%",
        // while the frame index stops at 100.
        int clusterIndex = pledgeInfoView.getGauge();
        boolean failed = pledgeInfoView.getStatus() == PledgeStatus.FAILED;

        int loadIndex = Math.min(clusterIndex, 100);

        // The background only switches when the gauge is above 0, and nothing here sets it back
        // for a later gauge of 0.
        if (clusterIndex > 0) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.bg_gauge_popup2));
        }

        String codename;
        int percentageTextColor;

        if (failed) {
            // Failed pledges use the time-over frames; for example, gauge 42 loads
            // "gauge_timeover/gauge_timeover_00042.png".
            codename = "gauge_timeover/gauge_timeover_" + String.format(Locale.ENGLISH, "%05d", loadIndex) + ".png";
            percentageTextColor = getResources().getColor(R.color.grey30);
        } else {
            codename = "gauge/gauge_" + String.format(Locale.ENGLISH, "%05d", loadIndex) + ".png";

            long amount = pledgeInfoView.getCurrentAmount();
            // Red text appears only for a pledge that has not failed and has a positive amount;
            // all other cases get grey.
            if (amount > 0) {
                percentageTextColor = getResources().getColor(R.color.red_04);
            } else {
                percentageTextColor = getResources().getColor(R.color.grey30);
            }
        }

        Bitmap bm = BitmapUtils.loadAssetBitmap(getContext(), codename);
        // If the asset cannot be loaded, the previous frame stays, but the color and text below
        // still update.
        if (bm != null) {
            progress.setImageBitmap(bm);
        }
        percentage.setTextColor(percentageTextColor);
        percentage.setText(clusterIndex + "%");
    }
}
