/*
 * Shows chat messages as banners that slide horizontally across a container, one at a time, in
 * queue order. Callers fill queue, set flyingContainer, viewerManager, job and
 * onItemClickListener, then call showNext. showFlyingMessage inflates and styles one banner
 * (background by VIP or top rank, rank icon, level, shine animation, highlighted mention),
 * measures it and passes it to startAnimation. Running animators are tracked in animators. When
 * one ends, its banner is removed, readyForNext is set and showNext takes the next item, so the
 * queue drains by chaining. cancelAll clears the queue and cancels every tracked animator.
 */
package com.linecorp.linecast.p7chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.FlyingMessageView;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.MentionUser;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.listing.itemview.ActiveViewerItem;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.AssetFileUtils;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class FlyingMessageManager {

    /**
     * Pending messages, taken from the front in insertion order by showNext.
     */
    LinkedList<FlyingMessageItem> queue = new LinkedList<>();
    /**
     * An animator is added in onAnimationStart and removed in onAnimationEnd; cancelAll pops and
     * cancels whatever remains.
     */
    LinkedList<ObjectAnimator> animators = new LinkedList<>();
    String message = "";

    /**
     * The shine animation's coroutine scope is built from the default dispatcher plus this job, so
     * it has to be set before a VIP message is shown.
     */
    Job job;
    String downloadBasePath;
    FrameLayout flyingContainer;

    ActiveViewerManager viewerManager;

    /**
     * Cleared when a banner starts and set when its animation ends; it lets showNext go ahead even
     * while the animators list is not empty.
     */
    boolean readyForNext = false;
    private File shineFile = null;

    /**
     * Set once, to a third of the container width, on the first animation.
     */
    private int shineStep = 0;

    /**
     * Base time in milliseconds for a banner to travel one container width; updateDurationFromGift
     * replaces it with the configured value once gift data is loaded.
     */
    private float duration = 7000.0F;

    public static final class FlyingMessageItem {

        public String text;
        public User user;
        public MessageData messageData;
        public int priority;

        public FlyingMessageItem(MessageData data, User user, String text, int priority) {
            this.text = text;
            this.user = user;
            this.messageData = data;
            this.priority = priority;
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    View flyingView;

    /**
     * Receives the tapped banner view, whose tag is the FlyingMessageItem it shows.
     */
    View.OnClickListener onItemClickListener;

    /**
     * A single listener is shared by every banner and reads onItemClickListener at click time, so
     * the listener can be replaced while banners are on screen.
     */
    private View.OnClickListener clickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Logger.log("FlyingMessageManager", "onClick flying message!!!");
            if (onItemClickListener != null) {
                onItemClickListener.onClick(view);
            }
        }
    };

    /**
     * Outline gradient for the rank-1 viewer's banner; there is one stop per color, as
     * RoundRectGradientDrawable requires.
     */
    private int[] rankGradientColors = {
            Color.parseColor("#ffff0fbe"),
            Color.parseColor("#fffffc00"),
            Color.parseColor("#ff00eaff"),
            Color.parseColor("#ffcd36ff")
    };

    private float[] rankGradientStops = {
            0f, 0.33f, 0.66f, 1.0f
    };

    /**
     * Outline gradient for VIP banners; its seven colors match the seven stops below.
     */
    private int[] vipGradientColors = {
            Color.parseColor("#f0a047"),
            Color.parseColor("#ffe6a4"),
            Color.parseColor("#e3753c"),
            Color.parseColor("#ffd05a"),
            Color.parseColor("#ffd76e"),
            Color.parseColor("#ffab56"),
            Color.parseColor("#da5043")
    };

    private float[] vipGradientStops = {
            0f, 0.06f, 0.13f, 0.56f, 0.86f, 0.93f, 1.0f
    };

    /**
     * The queue is cleared before cancelling, so the showNext run from a cancelled animator's end
     * callback finds nothing to start.
     */
    public final void cancelAll() {
        queue.clear();
        while (!this.animators.isEmpty()) {
            this.animators.pop().cancel();
        }
    }

    /**
     * Starts the queue head when no animator is tracked or the previous banner has finished;
     * otherwise it waits for onFlyingAnimationDone to call it again. An empty queue does nothing.
     */
    final void showNext() {
        if (!queue.isEmpty()) {
            if (animators.isEmpty()) {
                showFlyingMessage(queue.removeFirst());
            } else if (readyForNext) {
                showFlyingMessage(queue.removeFirst());
            }
        }
    }

    /**
     * Builds, adds and animates the view for one message; an early return starts no animation
     * for it, and after a blocked sender or a zero width the next queued message is tried.
     */
    private void showFlyingMessage(FlyingMessageItem flyingMessage) {
        if (flyingMessage == null) {
            return;
        }
        if (flyingContainer == null) {
            return;
        }

        if (TextUtils.isEmpty(flyingMessage.text) || flyingMessage.user == null) {
            return;
        }

        if (ViewerBlockListManager.getInstance().isBlocked(flyingMessage.user.getHashedId())) {
            Logger.log("FlyingMessageManager", "showFlyingMessage BLOCK this user");
            showNext();
            return;
        }

        final ActiveViewerItem viewer = findViewerItem(flyingMessage.user);

        // Refreshed before each banner, so each message uses the latest configured travel time.
        updateDurationFromGift();

        Logger.log("FlyingMessageManager", "showFlyingMessage flyingMessage " + flyingMessage);

        // Clearing this means a second showNext, once this banner's animator is tracked, waits
        // until the banner ends.
        readyForNext = false;
        final User user = flyingMessage.user;

        flyingView = LayoutInflater
                .from(flyingContainer.getContext())
                .inflate(R.layout.flying_message, flyingContainer, false);

        flyingView.setOnClickListener(clickForwarder);
        flyingView.setTag(flyingMessage);

        final ViewGroup messageContainer = flyingView.findViewById(R.id.message_container);

        // The VIP check comes first, so a VIP who is also rank 1 gets the VIP background.
        applyMessageBackground(messageContainer, viewer, user.isVipUser());

        final FrameThumbnail levelImage = flyingView.findViewById(R.id.user_level);
        final ImageView rankingIcon = flyingView.findViewById(R.id.ranking_icon);
        final TextView userNameView = flyingView.findViewById(R.id.user_name_view);
        final TextView messageView = flyingView.findViewById(R.id.message_view);
        final ImageView vipBadge = flyingView.findViewById(R.id.vip_badge);
        final ImageView shine = flyingView.findViewById(R.id.flying_message_shine);

        levelImage.showLevel(user.getLevel(), UserExtensionKt.getFrameViewModel(user));
        applyRankingIcon(rankingIcon, viewer);

        loadShineImage(user.isVipUser(), shine);

        userNameView.setText(user.getDisplayName());

        CharSequence msgSpan = flyingMessage.text;
        String userMention;
        // Only the first mentioned user is highlighted, and only when "@" plus that user's display
        // name appears in the text.
        List<MentionUser> mentionUsers = flyingMessage.messageData.getMentionUsers();
        if (mentionUsers != null && mentionUsers.size() > 0 && !TextUtils.isEmpty(flyingMessage.text)) {
            userMention = "@" + mentionUsers.get(0).getDisplayName();
            if (flyingMessage.text.indexOf(userMention) >= 0) {
                BidiFormatter bidiFormatter = BidiFormatter.getInstance();
                // Every occurrence is wrapped by BidiFormatter with a heuristic that always
                // reports left-to-right, so the mention keeps its direction inside right-to-left
                // text; this rewrites flyingMessage.text itself.
                flyingMessage.text = flyingMessage.text.replace(userMention, bidiFormatter.unicodeWrap(userMention, new TextDirectionHeuristicCompat() {
                    @Override
                    public boolean isRtl(final char[] array, final int start, final int count) {
                        return false;
                    }

                    @Override
                    public boolean isRtl(final CharSequence sequence, final int start, final int count) {
                        return false;
                    }
                }, true));

                // Wrapping only adds direction marks around the mention, so indexOf still finds it
                // in the new text, and only the first occurrence is colored.
                int userMentionStartPosition = flyingMessage.text.indexOf(userMention);
                SpannableStringBuilder builder = new SpannableStringBuilder(flyingMessage.text);
                builder.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#ffea60")),
                        userMentionStartPosition,
                        userMentionStartPosition + userMention.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msgSpan = builder;
            }
        }

        messageView.setText(msgSpan);

        vipBadge.setImageResource(R.drawable.img_vip);
        vipBadge.setVisibility(user.isVipUser() ? View.VISIBLE : View.GONE);

        // A spec of 0 is UNSPECIFIED in both directions, so the measured width is the banner's
        // natural content width.
        flyingView.measure(0, 0);

        final int width = flyingView.getMeasuredWidth();
        // Reads 0 until the container has been laid out, and in that case the message is skipped.
        final int parentWidth = flyingContainer.getMeasuredWidth();

        FrameLayout.LayoutParams messageLp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLp.gravity = Gravity.START;

        // With a zero width there is no distance to travel, so the view is never added; the next
        // queued message is tried instead.
        if (parentWidth == 0 || width == 0) {
            showNext();
            return;
        }

        flyingContainer.addView(flyingView, messageLp);

        startAnimation(flyingView, parentWidth, width);
    }

    /**
     * A VIP shine plays from the extracted asset in a coroutine under job; the view is hidden when
     * extraction returns null or the user is not VIP.
     */
    private void loadShineImage(boolean isVip, ImageView shine) {
        if (isVip) {
            shineFile = AssetFileUtils.extractAsset(LineCastApp.getInstance(), "flying_shine.png");
            if (shineFile != null) {
                shine.setVisibility(View.VISIBLE);
                ApngHelper.launchFromFile(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job)), "FlyingMessageManager", shineFile, shine, null);
            } else {
                shine.setVisibility(View.GONE);
            }
        } else {
            shine.setVisibility(View.GONE);
            shineFile = null;
        }
    }

    /**
     * Null when no viewer manager is set; otherwise the sender is looked up by hashed id.
     */
    private ActiveViewerItem findViewerItem(User user) {
        if (viewerManager == null) {
            return null;
        }

        return viewerManager.findViewer(user.getHashedId());
    }

    /**
     * A missing viewer counts as rank 0, so the default background is used unless the user is VIP.
     * The gradient shader appears only once the view sets the drawable's bounds.
     */
    private void applyMessageBackground(View view,
                                        ActiveViewerItem viewer,
                                        Boolean isVipUser) {
        int rank = (viewer != null) ? viewer.rank : 0;
        if (isVipUser) {

            RoundRectGradientDrawable resource = new RoundRectGradientDrawable();

            resource.setGradientColors(vipGradientColors, vipGradientStops);
            resource.setFillColor(ContextCompat.getColor(view.getContext(), R.color.vip_flying_message_bg_color));
            resource.setCornerRadius(DisplayUtil.dpToPx(17.5f));
            resource.setStrokeWidth((float) DisplayUtil.dpToPx(1.0f));

            view.setBackground(resource);
        } else if (rank == 1) {

            RoundRectGradientDrawable resource = new RoundRectGradientDrawable();

            resource.setGradientColors(rankGradientColors, rankGradientStops);
            resource.setFillColor(ContextCompat.getColor(view.getContext(), R.color.black40));
            resource.setCornerRadius(DisplayUtil.dpToPx(17.5f));
            resource.setStrokeWidth((float) DisplayUtil.dpToPx(1.0f));

            view.setBackground(resource);
        } else {
            view.setBackgroundResource(R.drawable.flying_message_bg);
        }
    }

    /**
     * If gift data is not loaded yet, an async update is requested and the current duration is
     * kept, so early banners may use the 7000 ms default; missing flying-message settings also
     * keep it.
     */
    private void updateDurationFromGift() {
        GlobalConfigManager configManager = GlobalConfigManager.getInstance();
        GiftListView giftListView = configManager.revisionUpdator.giftRevisionUpdator.getData();

        if (giftListView == null) {
            configManager.revisionUpdator.giftRevisionUpdator.updateAsync();
            return;
        }

        FlyingMessageView flyingView = giftListView.getFlyingMessage();
        if (flyingView == null) {
            return;
        }

        duration = (float) flyingView.getDuration();
    }

    /**
     * Ranks 1 to 3 get a medal background and a visible icon; rank 0 (no viewer info) or any rank
     * above 3 hides the icon.
     */
    private static void applyRankingIcon(ImageView icon, ActiveViewerItem viewer) {
        int rank = (viewer != null) ? viewer.rank : 0;
        if (rank > 0 && rank <= 3) {
            if (rank == 1) {
                icon.setBackgroundResource(R.drawable.img_live_player_ranking_1st);
            } else if (rank == 2) {
                icon.setBackgroundResource(R.drawable.img_live_player_ranking_2nd);
            } else if (rank == 3) {
                icon.setBackgroundResource(R.drawable.img_live_player_ranking_3rd);
            }
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the banner at a constant speed: the distance is parentWidth plus messageWidth, and
     * the duration is scaled by that distance over parentWidth.
     */
    private void startAnimation(final View target, int parentWidth, int messageWidth) {
        if (shineStep == 0) {
            shineStep = parentWidth / 3;
        }

        ObjectAnimator animator;
        Logger.log("FlyingMessageManager", "startAnimation duration " + duration);

        // With gravity START, RTL places the banner at the right edge, so a start of -parentWidth
        // puts it just off the left side and an end of messageWidth just off the right. In LTR it
        // runs from just off the right to fully past the left.
        if (DisplayUtil.isRtl(target.getContext())) {
            animator = ObjectAnimator.ofFloat(target, "translationX", -parentWidth, messageWidth);
        } else {
            animator = ObjectAnimator.ofFloat(target, "translationX", parentWidth, -messageWidth);
        }

        // For example, 7000 ms with a 1000 px container and a 500 px banner gives 7000 * 1500 /
        // 1000 = 10500 ms.
        animator.setDuration((int) (duration * (messageWidth + parentWidth) / parentWidth));
        animator.setInterpolator(new LinearInterpolator());

        ObjectAnimator animatorRef = animator;

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {
                FlyingMessageManager.this.animators.add(animatorRef);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                FlyingMessageManager.this.animators.remove(animatorRef);
                FlyingMessageManager.this.onFlyingAnimationDone(target);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // Cancel only clears the current banner reference; removing the view and chaining
                // to the next message are left to onAnimationEnd.
                FlyingMessageManager.this.flyingView = null;
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Stops the shine playback and detaches the banner before marking ready, so the next banner
     * starts with this one gone.
     */
    private void onFlyingAnimationDone(View view) {
        ImageView shine = view.findViewById(R.id.flying_message_shine);

        if (shine != null) {
            ApngHelper.stopView(shine);
        }

        if (flyingContainer != null && view != null) {
            flyingContainer.removeView(view);
        }

        flyingView = null;

        this.readyForNext = true;
        showNext();
    }

}
