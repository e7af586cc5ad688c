/*
 * Drives the two guest-call slot overlays. Each controller inflates a loading/live layout into its
 * own container and shows a guest's profile while waiting. It then pushes captured bitmaps and
 * on-screen rectangles to a YukiLiveService channel. ControllerPool creates both controllers up
 * front and hands them out by index; release and resetAll return them to the blank state
 * (channelId -1, no user, views hidden). The expected order is show, then attach once a channel id
 * is known, then updateVipImage as VIP status changes. Most view changes are posted to the
 * container's message queue, so they run later on the UI thread in posting order.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.YukiLiveConstants;
import com.linecorp.yuki.live.android.YukiLiveService;

public class CollaboViewController {

    @Bind(R.id.loading_container) View loadingContainer;
    @Bind(R.id.live_container) View liveContainer;

    @Bind(R.id.loading_image) ImageView loadingImageView;
    @Bind(R.id.profile_image) ImageView profileImageView;
    @Bind(R.id.profile_name) TextViewCompat profileNameView;
    @Bind(R.id.streamer_view) View streamerView;
    @Bind(R.id.cancel_button) ImageView cancelButton;

    /**
     * -1 means no channel is attached: showLoading and updateVipImage skip all service calls while
     * channelId is negative.
     */
    public int channelId = -1;
    public UserView user;
    public boolean isStreamer;
    public ViewGroup containerViews;
    public boolean showProfileName;

    /**
     * Set true only by ControllerPool.acquire, and cleared again by release and resetAll.
     */
    public boolean collaboStarted = false;
    /**
     * Starts at SessionStatus.convert(0) and is put back to that same value whenever the pool
     * releases or resets this controller.
     */
    String sessionStatus = YukiLiveConstants.SessionStatus.convert(0);

    YukiLiveService liveService;
    /**
     * Built by attach from the BitmapProvider at the captured loading image's size; updateVipImage
     * sends it only while it is non-null and not recycled.
     */
    Bitmap overlayBitmap;
    private UserView channelUser;
    private View anchorView;

    /**
     * Fixed pool of exactly two controllers, one per container; the containerViews array must hold
     * at least two groups or the constructor throws ArrayIndexOutOfBoundsException.
     */
    public static final class ControllerPool {
        public final CollaboViewController[] controllers = new CollaboViewController[2];

        public ControllerPool(View anchorView, ViewGroup[] containerViews) {
            for (int i = 0; i < 2; i++) {
                controllers[i] = new CollaboViewController(anchorView, containerViews[i]);
            }
        }

        /**
         * ButterKnife.unbind sets each controller's bound view fields back to null, so later calls
         * rely on the null checks in release, resetAll and the posted runnables.
         */
        public final void destroy() {
            for (int i = 0; i < controllers.length; i++) {
                ButterKnife.unbind(controllers[i]);
            }
        }

        /**
         * No bounds or in-use check is made: index must be 0 or 1, and acquiring an already
         * started controller just returns it again.
         */
        public final CollaboViewController acquire(int index) {
            controllers[index].collaboStarted = true;
            return controllers[index];
        }

        /**
         * Matches by identity, so a controller from another pool is silently ignored. Identity
         * fields are cleared and the container goes INVISIBLE immediately, but hiding the loading
         * layer is posted and happens later. Images return to their placeholders.
         */
        public final void release(CollaboViewController controller) {
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i] == controller) {
                    controller.channelId = -1;
                    controller.user = null;
                    controller.isStreamer = false;
                    controller.hideLoading();
                    controller.containerViews.setVisibility(View.INVISIBLE);
                    if (controller.profileImageView != null) {
                        ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, controller.profileImageView);
                    }
                    if (controller.loadingImageView != null) {
                        ImageLoader.loadResourceId(R.drawable.custom_empty, null, controller.loadingImageView);
                    }
                    if (controller.streamerView != null) {
                        controller.streamerView.setVisibility(View.INVISIBLE);
                    }
                    if (controller.liveContainer != null) {
                        controller.liveContainer.setVisibility(View.INVISIBLE);
                    }
                    controller.collaboStarted = false;
                    controller.sessionStatus = YukiLiveConstants.SessionStatus.convert(0);
                    break;
                }
            }
        }

        /**
         * Slots are checked in order and the first match wins; passing -1 returns the first idle
         * controller, or the first slot if both are idle.
         */
        public final CollaboViewController findByChannelId(int channelId) {
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i].channelId == channelId) {
                    return controllers[i];
                }
            }
            return null;
        }

        /**
         * userId must be non-null because equals is called on it; slots without a user are
         * skipped.
         */
        public final CollaboViewController findByUserId(String userId) {
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i].user != null) {
                    if (controllers[i].user != null && userId.equals(controllers[i].user.getId())) {
                        return controllers[i];
                    }
                }
            }
            return null;
        }

        /**
         * Applies the same reset as release to both slots, whether or not they were ever acquired.
         */
        public final void resetAll() {
            for (int i = 0; i < controllers.length; i++) {
                CollaboViewController controller = controllers[i];
                controller.channelId = -1;
                controller.user = null;
                controller.isStreamer = false;
                controller.hideLoading();
                controller.containerViews.setVisibility(View.INVISIBLE);
                if (controller.profileImageView != null) {
                    ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, controller.profileImageView);
                }
                if (controller.loadingImageView != null) {
                    ImageLoader.loadResourceId(R.drawable.custom_empty, null, controller.loadingImageView);
                }
                if (controller.streamerView != null) {
                    controller.streamerView.setVisibility(View.INVISIBLE);
                }
                if (controller.liveContainer != null) {
                    controller.liveContainer.setVisibility(View.INVISIBLE);
                }
                controller.collaboStarted = false;
                controller.sessionStatus = YukiLiveConstants.SessionStatus.convert(0);
            }
        }

        /** While set, taps on the guest slots are ignored. */
        public boolean isLocked = false;
        /** True while the guest-call view mode is EXPANDED. */
        public boolean expanded = false;

        /**
         * Each received channel is stopped on the given service; its controller goes back to
         * loading with no channel.
         */
        public final void stopAll(YukiLiveService liveService) {
            for (CollaboViewController controller : controllers) {
                if (controller.channelId >= 0) {
                    liveService.stopChannelReceiving(controller.channelId);
                    controller.channelId = -1;
                    controller.showLoading();
                }
            }
        }

        /**
         * Whether a slot holds a guest call that has started.
         */
        public final boolean hasReadyController() {
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i].collaboStarted) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Supplies the overlay that updateVipImage sends for VIP users; the arguments are the pixel
     * width and height of the captured loading image.
     */
    public interface BitmapProvider {
        Bitmap createBitmap(int overlayedWidth, int overlayedHeight);
    }

    /**
     * Inflates with attachToRoot true, so each container receives its own copy of the views before
     * they are bound; controllers are only created through ControllerPool.
     */
    private CollaboViewController(View anchorView, ViewGroup container) {
        this.anchorView = anchorView;
        this.containerViews = container;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View rootView = inflater.inflate(R.layout.view_collabo_controller, container, true);
        ButterKnife.bind(this, rootView);
    }

    /**
     * Fields are assigned before bindProfile because it reads isStreamer and showProfileName. The
     * container becomes visible at once, while the loading layer appears only when the posted
     * showLoading runnable runs.
     */
    public final void show(UserView user, boolean streamer, boolean showProfileName) {
        isStreamer = streamer;
        this.user = user;
        this.showProfileName = showProfileName;
        bindProfile(user);
        containerViews.setVisibility(View.VISIBLE);
        showLoading();
    }

    /**
     * Computes the container's rectangle relative to anchorView and an aspect-ratio rectangle. It
     * captures the current loading image as a bitmap and hands both to the live service for this
     * channel id.
     */
    public final void attach(YukiLiveService liveService, int channelId, BitmapProvider bitmapProvider,
                             UserView channelUser) {
        this.channelId = channelId;
        this.liveService = liveService;
        this.channelUser = channelUser;
        RectF rect = ViewUtils.getRelativeRect(anchorView, containerViews);
        RectF rectAspect = ViewUtils.getAspectRatioRect(anchorView, containerViews);
        Bitmap bitmap = BitmapUtils.fromView(loadingImageView);

        // Overlay dimensions come from the captured bitmap so both images share a size; with no
        // provider, any earlier overlay is dropped and updateVipImage will clear the channel image
        // instead.
        if (bitmapProvider != null) {
            overlayBitmap = bitmapProvider.createBitmap(bitmap.getWidth(), bitmap.getHeight());
        } else {
            overlayBitmap = null;
        }

        liveService.setChannelImage(channelId, bitmap);
        liveService.setChannelRect(channelId, rect, rectAspect);
    }

    /**
     * Returns early only when profileImageView is unbound; user must be non-null. The small
     * profile image always loads from the URL. When the URL is empty, the loading image gets the
     * large placeholder with a jp.mibenex.GlideImageTarget built from its context; otherwise it loads from the
     * URL with Glide's SOURCE disk cache.
     */
    public final void bindProfile(final UserView user) {
        if (profileImageView == null)
            return;

        String profileUriStr = user.getProfileImageUrl();
        DefaultImageSize.ProfileM.load(profileImageView, profileUriStr, true);

        if (TextUtils.isEmpty(profileUriStr)) {
            ImageLoader.loadResourceId(DefaultImageSize.ProfileL.placeholderResId, new jp.mibenex.GlideImageTarget(loadingImageView.getContext()), loadingImageView);
        } else {
            DefaultImageSize.ProfileM.loadWithCallback(loadingImageView, profileUriStr, false, DiskCacheStrategy.SOURCE);
        }

        streamerView.setVisibility(isStreamer ? View.VISIBLE : View.INVISIBLE);
        // The name is only written when showProfileName is true; otherwise profileNameView keeps
        // whatever text it last had.
        if (showProfileName) {
            profileNameView.setText(user.getName());
        }
    }

    /**
     * The profile name and cancel button appear only when showProfileName is true. In that case,
     * once a channel is attached, the loading image is recaptured and resent so the channel shows
     * the current picture.
     */
    public final void showLoading() {
        containerViews.post(new Runnable() {
            @Override
            public final void run() {
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.VISIBLE);
                    if (showProfileName) {
                        profileNameView.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        profileNameView.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                    }
                    if (showProfileName && liveService != null && channelId >= 0) {
                        Bitmap bitmap = BitmapUtils.fromView(loadingImageView);
                        liveService.setChannelImage(channelId, bitmap);
                    }
                }
            }
        });
    }

    /**
     * Because this is posted too, a hideLoading called right after showLoading still takes effect,
     * since the queue runs them in order.
     */
    public final void hideLoading() {
        containerViews.post(new Runnable() {
            @Override
            public final void run() {
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing until attach has set a service and channel. The overlay is sent when either the
     * guest or the channel owner is a VIP and a usable overlay exists. Example: guest not VIP,
     * channelUser VIP, overlay present, so the overlay is sent. channelUser is then marked VIP, so
     * later calls keep choosing the overlay. Otherwise the channel image is cleared.
     */
    public final void updateVipImage(final UserView user) {
        containerViews.post(new Runnable() {
            @Override
            public final void run() {
                if (liveService == null || channelId < 0) {
                    return;
                }

                boolean targetIsVip = (user != null && user.getVipUser())
                        || (channelUser != null && channelUser.getVipUser());

                if (targetIsVip && overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    if (channelUser != null) {
                        channelUser.setVipUser(true);
                    }
                    liveService.setChannelImage(channelId, overlayBitmap);
                } else {
                    liveService.clearChannelImage(channelId);
                }
            }
        });
    }

    /**
     * The live container becomes GONE only while the loading layer is not VISIBLE, mirroring the
     * check in ShowLiveContainerRunnable.
     */
    public final void hideLiveContainer() {
        containerViews.post(new Runnable() {
            @Override
            public final void run() {
                if (loadingContainer != null && loadingContainer.getVisibility() != View.VISIBLE) {
                    liveContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the current visibility directly, so changes still waiting in the posted queue are not
     * reflected yet.
     */
    public final boolean isVisible() {
        return (loadingContainer.getVisibility() == View.VISIBLE) || (liveContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Stops receiving this controller's channel on the live service, if one is attached, and
     * marks the controller as having no channel.
     */
    public final void detachChannel() {
        if (liveService != null && channelId >= 0) {
            liveService.stopChannelReceiving(channelId);
        }
        channelId = -1;
    }

    /**
     * Puts this controller back to the state ControllerPool.release leaves it in: no channel, no
     * user, hidden container and placeholder images.
     */
    public final void reset() {
        channelId = -1;
        user = null;
        isStreamer = false;
        hideLoading();
        containerViews.setVisibility(View.INVISIBLE);
        if (profileImageView != null) {
            ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, profileImageView);
        }
        if (loadingImageView != null) {
            ImageLoader.loadResourceId(R.drawable.custom_empty, null, loadingImageView);
        }
        if (streamerView != null) {
            streamerView.setVisibility(View.INVISIBLE);
        }
        if (liveContainer != null) {
            liveContainer.setVisibility(View.INVISIBLE);
        }
        collaboStarted = false;
        sessionStatus = YukiLiveConstants.SessionStatus.convert(0);
    }

    /**
     * The live container is shown (posted) only while the loading layer is not visible.
     */
    public final void showLiveContainer() {
        containerViews.post(new Runnable() {
            @Override
            public final void run() {
                if (loadingContainer != null && loadingContainer.getVisibility() != View.VISIBLE) {
                    liveContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the live container when loading is not shown; the result tells whether the hide was
     * scheduled.
     */
    public final boolean hideLiveContainerIfLive() {
        boolean live = loadingContainer.getVisibility() != View.VISIBLE;
        hideLiveContainer();
        return live;
    }
}
