/*
 * Full-screen viewer that pages through images whose URLs come from the intent's "arg.url" list,
 * opening at "arg.position". Each page inflates a TouchImageView loaded through Glide and reports
 * its zoom scale back to the activity. One dot per image marks the current page. The dots are
 * hidden when there is only one image or while the image is zoomed in. The close button and the
 * back button both finish the activity with the same exit animation.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.booking.rtlviewpager.RtlViewPager;
import com.bumptech.glide.Glide;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.ArrayList;

public class TouchImageViewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, TouchImageView.OnScaleMatrixListener {
    private ArrayList<View> pageViews;
    @Bind(R.id.user_profile_container) RtlViewPager profileImageContainer;
    @Bind(R.id.dot_container) LinearLayout dotContainer;
    private UserPageAdapter adapter;
    /**
     * Replaced in onCreate by the intent's list, which is null when the extra is missing.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Index of the enabled dot; it starts at 0 to match the first dot, which onCreate enables.
     */
    private int currentPage = 0;
    private int startPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_touch_image_view);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("arg.url");
        startPosition = intent.getIntExtra("arg.position", 0);
        pageViews = new ArrayList<>();
        // Each URL gets a page and a 5dp dot that starts disabled; with no URLs there is one empty
        // page and no dots.
        if (imageUrls != null && imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                View dot = new View(this);
                dot.setBackgroundResource(R.drawable.user_profile_select_dot_state);
                dot.setEnabled(false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiUtil.dipToPixelsInt(5), UiUtil.dipToPixelsInt(5));
                // Every dot after the first gets a 16dp leading gap; on API 17 and up the start
                // margin is also set, so the gap follows the layout direction.
                if (i != 0) {
                    layoutParams.leftMargin = UiUtil.dipToPixelsInt(16);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginStart(UiUtil.dipToPixelsInt(16));
                    }
                }
                dotContainer.addView(dot, layoutParams);
                pageViews.add(createPageView(imageUrls.get(i)));
            }
        } else {
            pageViews.add(createPageView(null));
        }
        adapter = new UserPageAdapter(pageViews);
        if (dotContainer.getChildCount() > 0) {
            dotContainer.getChildAt(0).setEnabled(true);
        }

        profileImageContainer.setAdapter(adapter);
        profileImageContainer.addOnPageChangeListener(this);
        // Hidden for a single image; an empty list has no dots anyway.
        if (imageUrls != null && imageUrls.size() <= 1) {
            dotContainer.setVisibility(View.GONE);
        }
        profileImageContainer.setCurrentItem(startPosition);
    }

    /**
     * Both this button and back go through close, so the same exit animation plays.
     */
    @OnClick(R.id.btn_close) void onClickClose() {
        close();
    }

    private View createPageView(String imageUrl) {
        // Each page registers this activity for scale changes, so zooming any image can hide the
        // dots.
        View pageView = getLayoutInflater().inflate(R.layout.user_profile_touch_view, profileImageContainer, false);
        TouchImageView imageView = (TouchImageView) pageView.findViewById(R.id.image_profile);
        imageView.setOnScaleMatrixListener(this);

        if (imageUrl != null) {
            // The default profile image is used both while loading and on error.
            Glide.with(this).load(imageUrl).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .placeholder(R.drawable.img_live_profile_default_03)
                    .error(R.drawable.img_live_profile_default_03)
                    .into(imageView);
        }
        return pageView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
        // The transition override is placed right after finish so that it animates this exit.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_from_top_to_bottom);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page shows the dots again and moves the enabled state from the previous
        // page's dot to the new one.
        dotContainer.setVisibility(View.VISIBLE);
        dotContainer.getChildAt(currentPage).setEnabled(false);
        dotContainer.getChildAt(position).setEnabled(true);
        currentPage = position;
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    @Override public final void onScaleMatrixChanged(float scale) {
        if (dotContainer != null && dotContainer.getChildCount() > 1) {
            // Example: scale 1.05 gives 10 and keeps the dots visible, while scale 1.15 gives 11
            // and hides them.
            int alpha = (int)(scale * 10);
            dotContainer.setVisibility(alpha > 10 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
