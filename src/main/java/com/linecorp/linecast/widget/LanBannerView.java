package com.linecorp.linecast.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.notification.filter.NoticeFilter;
import jp.quatenex.common.android.notice.notification.model.Notification2;

/**
 * Shows a notice banner: an image loaded from the notification's content URL over its background
 * color, with a close button. setNotificationData hides the view for null data or an unsupported
 * button type and otherwise fills it in. Clicks reach the listener only once both a listener and
 * data are set. close updates the notice filter database record for the notification's id and
 * hides the banner. The bannerShown flag is saved along with the parent's state so it survives the
 * view being recreated.
 */
public class LanBannerView extends FrameLayout implements View.OnClickListener {

    public interface BannerListener {
        void onClose();

        void onClick2(Uri url);
    }

    private ImageView imageView;
    private View closeButton;

    private BannerListener listener;

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    private Notification2 notificationData;
    private boolean closed;

    public LanBannerView(Context context) {
        super(context);
        initViews();
    }

    public LanBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LanBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this layout, so the image view and close button become its children.
        inflate(getContext(), R.layout.lan_banner_view, this);
        imageView = (ImageView) findViewById(R.id.image_view);

        // The whole banner and the close button share this listener, and onClick tells them apart
        // by view id.
        setOnClickListener(this);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        bannerShown = false;
    }

    private static final String arg_banner_shown = "arg_banner_shown";
    private static final String arg_parent_saved_state = "arg_parent_saved_state";

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parentSavedState = super.onSaveInstanceState();
        // The parent's state is wrapped in a Bundle together with bannerShown, and
        // onRestoreInstanceState unwraps it before passing it on.
        Bundle savedState = new Bundle();
        savedState.putBoolean(arg_banner_shown, bannerShown);
        savedState.putParcelable(arg_parent_saved_state, parentSavedState);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle built by onSaveInstanceState is handled, and the parent's inner state is
        // handed to super.
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            bannerShown = savedState.getBoolean(arg_banner_shown);
            super.onRestoreInstanceState(savedState.getParcelable(arg_parent_saved_state));
        }
    }

    private boolean bannerShown;

    @Override
    public void onClick(View v) {
        // Clicks are ignored until both a listener and notification data have been set.
        if (listener == null || notificationData == null) {
            return;
        }

        if (v.getId() == R.id.btn_close) {
            listener.onClose();
        } else {
            LineCastApp.getEventTracker();
            NoticeSdk.getInstance();
            listener.onClick2(Uri.parse(notificationData.linkUrl));
        }
    }

    public void setNotificationData(Notification2 notificationData) {
        if (notificationData == null) {
            setVisibility(View.GONE);
            return;
        }

        int btnType = notificationData.bannerBtnType;
        // Only button type 0 is displayed, and any other type hides the banner.
        if (btnType != 0) {
            Logger.d("Not supported banner type (BannerBtnType = " + btnType + ").");
            setVisibility(View.GONE);
            return;
        }

        // bannerShown is set by the first data shown; when restored from saved state it stays set
        // for later data.
        if (!bannerShown) {
            LineCastApp.getEventTracker();
            NoticeSdk.getInstance();
            bannerShown = true;
        }

        setVisibility(View.VISIBLE);
        this.notificationData = notificationData;
        this.closed = false;
        ImageLoader.load(notificationData.contentUrl, imageView);
        setBackgroundColor(notificationData.bgcolor);
    }

    public final void close() {
        // Does nothing before any data has been set.
        if(notificationData != null) {
            NoticeFilter.updateDbRecord(notificationData.id, true);
            setVisibility(View.GONE);
            closed = true;
        }
    }
}
