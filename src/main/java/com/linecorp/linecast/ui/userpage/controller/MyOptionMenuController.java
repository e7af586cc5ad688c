/*
 * Drives the user page's action bar: it inflates a stub, binds its views, wires click handlers for
 * settings, messages, share, back and an overflow menu, and keeps a notification badge and a
 * settings red dot current. Three badge-count streams are observed on the main thread; two of them
 * feed shared state (hasNewNoti, unreadCount) that updateNotificationBadge combines. The other
 * stream drives the red dot directly. Sharing needs both a session user id and the name stored by
 * setTitle. It disables the share button and hands the request to ShareUrlSubscriber, which shares
 * the URL and enables the button again.
 */
package com.linecorp.linecast.ui.userpage.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.NotificationBadgeManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.dm.DMMessageListActivity;
import com.linecorp.linecast.ui.userpage.MyPageEndNewFragment;
import com.linecorp.linecast.util.DefaultSubscriber;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MyOptionMenuController {
    @Nullable
    @Bind(R.id.setting_menu)
    ImageView settingView;

    @Nullable
    @Bind(R.id.setting_menu_red_dot)
    ImageView settingViewRedDot;

    /**
     * Required views are always set by binding, so they are used without null checks.
     */
    @NonNull
    @Bind(R.id.notification_menu)
    ViewGroup notificationView;

    @NonNull
    @Bind(R.id.noti_message_icon)
    ImageView notiIconView;

    @NonNull
    @Bind(R.id.new_icon)
    TextView notiBadgeView;

    @Nullable
    @Bind(R.id.share_icon)
    ImageView shareView;

    @NonNull
    @Bind(R.id.title_view)
    public TextView titleView;

    @Nullable
    @Bind(R.id.back_menu)
    ImageView backView;

    @Nullable
    @Bind(R.id.more_icon)
    ImageView moreView;

    /**
     * Kept only to build the share request's subscriber; click handlers use the fragment's
     * activity instead.
     */
    private Activity activity;
    private MyPageEndNewFragment myPageFragment;

    private boolean hasNewNoti = false;
    private int unreadCount = 0;

    /**
     * Set only by setTitle and read by share and ShareUrlSubscriber; while it is null or empty,
     * share logs and does nothing.
     */
    String userName;

    /**
     * Keyed by drawable resource id, so each icon is loaded once per controller and reused on
     * later setIconMode calls.
     */
    public final SparseArray<Drawable> drawableCache = new SparseArray<>();

    /**
     * Kept in public fields so code holding the controller can unsubscribe from the badge streams.
     */
    public Subscription unreadCountSubscription;
    public Subscription hasNewSubscription;
    public Subscription redDotSubscription;

    public MyOptionMenuController(@NonNull final FragmentActivity activity, @NonNull ViewStub actionbarStub, MyPageEndNewFragment pageFragment) {
        // Binding must come first, because every listener and null check below reads the bound
        // fields.
        ButterKnife.bind(this, actionbarStub.inflate());
        this.activity = activity;
        this.myPageFragment = pageFragment;

        // Captured once here and used by every click handler, so all navigation goes through the
        // fragment's activity as it was at construction.
        final FragmentActivity pageActivity = this.myPageFragment.getActivity();

        if (settingView != null) {
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PageNavigator.openSettings(pageActivity);
                }
            });
        }

        // The notification group is required, so its handler is attached unconditionally; it logs
        // the click and opens the message list tagged with the "MyPage" source.
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LineCastApp.getEventTracker().logAction("MyPage", "Messages_Click");
                pageActivity.startActivity(DMMessageListActivity.MessageListCompanion.newIntent(pageActivity, "MyPage"));
            }
        });

        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    share();
                }
            });
        }

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    pageActivity.onBackPressed();
                }
            });
        }

        if (moreView != null) {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The overflow menu offers the same two actions as the separate settings and
                    // share buttons, for layouts that show a single "more" icon.
                    UiUtil.showOptionDialog(pageActivity, new LabeledRunnable(pageActivity.getString(R.string.common_settings)) {
                        @Override
                        public final void run() {
                            PageNavigator.openSettings(pageActivity);
                        }
                    }, new LabeledRunnable(pageActivity.getString(R.string.common_share)) {
                        @Override
                        public final void run() {
                            share();
                        }
                    });
                }
            });
        }

        // Only whether the notification count is positive matters here; it becomes a single extra
        // unit in the combined badge.
        hasNewSubscription = NotificationBadgeManager
                .getInstance()
                .notificationCount
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Integer>() {
                    @Override
                    public final void onNext(Integer count) {
                        hasNewNoti = count > 0;
                        updateNotificationBadge();
                    }
                });

        // The direct-message count is stored as is and added to the notification flag when the
        // badge is redrawn.
        unreadCountSubscription = NotificationBadgeManager
                .getInstance()
                .directMessageCount
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Integer>() {
                    @Override
                    public final void onNext(Integer count) {
                        unreadCount = count;
                        updateNotificationBadge();
                    }
                });

        redDotSubscription = NotificationBadgeManager
                .getInstance()
                .boardNewCount
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Integer>() {
                    @Override
                    public final void onNext(Integer count) {
                        // The red dot is optional, so layouts lacking it ignore the board count.
                        if (settingViewRedDot != null) {
                            settingViewRedDot.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * The raw title is kept as the share name, while the displayed text is wrapped for
     * left-to-right direction so the name renders correctly in right-to-left layouts.
     */
    public final void setTitle(String title) {
        userName = title;
        titleView.setText(ViewLayoutUtils.wrapLtr(title));
    }

    /**
     * In icon mode only the title is hidden and the icons keep whatever drawables they had;
     * otherwise each icon present is set to its action-bar drawable and the title is shown.
     */
    public final void setIconMode(boolean iconMode) {
        if (iconMode) {
            setVisibilityIfChanged(titleView, View.INVISIBLE);
        } else {
            setIconDrawable(notiIconView, R.drawable.icn_top_message_notification);
            if (settingView != null) {
                setIconDrawable(settingView, R.drawable.img_live_actionbar_setting);
            }
            if (backView != null) {
                setIconDrawable(backView, R.drawable.img_live_actionbar_back_direction);
            }
            if (shareView != null) {
                setIconDrawable(shareView, R.drawable.img_live_actionbar_share_02);
            }
            if (moreView != null) {
                setIconDrawable(moreView, R.drawable.img_live_actionbar_more_02);
            }
            setVisibilityIfChanged(titleView, View.VISIBLE);
        }
    }

    private void setIconDrawable(@NonNull ImageView imageView, @DrawableRes int resid) {
        imageView.setImageDrawable(getCachedDrawable(resid));
    }

    /**
     * Skips the call when the view already has the requested visibility.
     */
    private static void setVisibilityIfChanged(@NonNull View view, int visibility) {
        if (view.getVisibility() == visibility) {
            return;
        }

        view.setVisibility(visibility);
    }

    /**
     * A cache miss loads the drawable through the title view's context and stores it, so the same
     * Drawable instance is returned for that id afterwards.
     */
    private Drawable getCachedDrawable(@DrawableRes int drawableId) {
        Drawable drawable = drawableCache.get(drawableId);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(titleView.getContext(), drawableId);
            drawableCache.put(drawableId, drawable);
        }
        return drawable;
    }

    private void share() {
        final String userId = LineCastApp.getSession().getUserId();
        // Both the session user id and the title name must be non-empty; otherwise the values are
        // logged and no request is made.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
            // re-enabled by the subscriber once the request finishes
            if (shareView != null) {
                shareView.setEnabled(false);
            }

            // The subscriber gets this controller so it can read userName and re-enable shareView
            // when the request ends.
            StreamerService.getShareUrl3(userId, new ShareUrlSubscriber(this, activity));
            return;
        }
        Logger.d("userId=" + userId + ", name=" + userName);
    }

    private void updateNotificationBadge() {
        // a pending notification counts as one extra unread item
        final int combinedCount = unreadCount + (hasNewNoti ? 1 : 0);
        notiBadgeView.setVisibility(combinedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        // Example: 98 unread messages plus a pending notification gives 99, shown as "99"; 99 plus
        // a notification gives 100, shown as "99+". With no unread messages and no notification
        // the badge is hidden.
        if (combinedCount >= 100) {
            notiBadgeView.setText("99+");
        } else {
            notiBadgeView.setText(String.valueOf(combinedCount));
        }
    }
}
