/*
 * Builds the small images shown before a chat line and prepends each one to a
 * SpannableStringBuilder as an object replacement character covered by an image span, followed by
 * a space. appendBadges sends the message author to appendOwnerBadges when the payload's streamer
 * id equals the user's hashed id. Otherwise it takes the viewer path: an optional ranking badge,
 * then gem and VIP badges, then at most one PK, debate, admin or level-frame badge. Every badge is
 * inserted at index 0, so the last one added ends up leftmost. Bitmaps are decoded from drawables
 * or drawn from views measured and laid out offscreen, and are kept in one string-keyed cache.
 */
package com.linecorp.linecast.p7chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.linecast.widget.GemView;
import com.linecorp.linecast.widget.OffsetBitmapSpan;
import com.linecorp.live.R;

import java.util.WeakHashMap;

/**
 * Final with a private constructor, so instances come only from getInstance.
 */
public final class ChatBadgeFactory {
    /** The character each badge image stands on in the text (the object replacement character), read as nothing. */
    private static final String BADGE_TEXT = "\uFFFC";

    /**
     * Created lazily by getInstance and set back to null by resetInstance.
     */
    private static ChatBadgeFactory instance;

    /** Badge bitmaps by cache key. Entries may be dropped once their keys are no longer referenced.
     */
    public WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();

    private ChatBadgeFactory() {
    }

    /**
     * Returns the same factory, and so the same bitmap cache, until resetInstance runs; the first
     * call after that builds a new factory with an empty cache.
     */
    public static ChatBadgeFactory getInstance() {
        if (instance == null) {
            instance = new ChatBadgeFactory();
        }

        return instance;
    }

    /**
     * Code still holding the old factory keeps using its cache, while later getInstance calls
     * start with a fresh one.
     */
    public static void resetInstance() {
        instance = null;
    }

    //Core insertion method.  Calls the different type of badges (vip, admin, host, etc.) based on conditions.
    public final void appendBadges(@NonNull Context context, @NonNull SpannableStringBuilder builder, @NonNull User user, @NonNull Payload payload, @Nullable Long createdAt) {
        // When the author is the streamer, only the owner badges are added; the ranking, admin and
        // level-frame branches below are skipped.
        if (payload.getStreamerId().equals(user.getHashedId())) {
            appendOwnerBadges(context, builder, user, payload, createdAt);
        } else {
            int ranking = payload.getRanking();
            Boolean isPStream = payload.isPStreamPayload();
            DebatePollInfoView polls = payload.getDebatePoll();
            ChatBadgeFactory factory = ChatBadgeFactory.getInstance();
            // key stays empty unless the ranking is 1 to 3, and an empty key is what later skips
            // the ranking badge, so the res of -1 is then never decoded.
            Bitmap badge = null;
            String key = "";
            int res = -1;

            // For example, a ranking of 2 selects TOP_2_KEY and the top2 drawable, while 0, 4 or a
            // negative ranking falls to default and adds no ranking badge.
            switch (ranking) {
                case 1:
                    key = "TOP_1_KEY";
                    res = R.drawable.img_player_chat_profile_top1_02;
                    break;
                case 2:
                    key = "TOP_2_KEY";
                    res = R.drawable.img_player_chat_profile_top2_02;
                    break;
                case 3:
                    key = "TOP_3_KEY";
                    res = R.drawable.img_player_chat_profile_top3_02;
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(key)) {
                // Loaded through the cache of the factory returned by getInstance; round is false,
                // so the drawable keeps its own size instead of being padded to 28dp.
                badge = factory.loadBadgeBitmap(context, key, res, false);
                if (badge != null) {
                    // Inserting the space first and then BADGE_TEXT puts the text before the space.
                    // The span over it then swaps exactly that text for the image and keeps one
                    // space before the existing content.
                    builder.insert(0, " ");
                    builder.insert(0, BADGE_TEXT);
                    builder.setSpan(new CenteredImageSpan(context, badge), 0, BADGE_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            //Gem Badge
            if (user.getCurrentGemCount() != null && user.getCurrentGemCount() > 0L) {
                // A null or zero gem count adds nothing; a count of 5 adds a gem badge, which ends
                // up left of the ranking badge because it is inserted later.
                appendGemBadge(context, builder, user.getCurrentGemCount());
            }

            //VIP Badge
            if (user.isVipUser()) {
                appendVipBadge(context, builder);
            }

            //PK badge
            if (isPStream != null) {
                // The else-if chain makes PK win over debate, debate over admin and admin over the
                // level frame, so at most one of these four badges is added; a non-null isPStream
                // marks a PK payload, and its value picks the P or K artwork.
                appendPkBadge(context, builder, isPStream, user.isStreamAdmin(), false);
            } else if (isPollVisible(polls, createdAt)) {

                //Discussion Topic Badge
                appendDebateBadge(context, builder, user, polls.getPollId(), false);

            } else if (user.isStreamAdmin()) {
                //Admin Badge
                Bitmap picnic = bitmapCache.get("ADMIN_KEY");
                // The admin text badge is rendered once and reused from the cache until its entry
                // is cleared.
                if (picnic == null) {
                    // An icon id of 0 makes renderTextBadge skip the icon, leaving only text on
                    // the background drawable.
                    picnic = renderTextBadge(context, context.getString(R.string.recording_error_byadmin_warning), R.drawable.bdg_commonchat_host_admin, 0);
                    bitmapCache.put("ADMIN_KEY", picnic);
                }

                if (picnic != null) {
                    builder.insert(0, " ");
                    builder.insert(0, BADGE_TEXT);
                    builder.setSpan(new CenteredImageSpan(context, picnic), 0, BADGE_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                //User Level Badge
                if (user != null) {

                    // Each level and frame pair gets its own bitmap; level 12 with frame 3 gives
                    // the key USER_FRAME_12_3.
                    String viewKey = String.format("USER_FRAME_%d_%d",
                            user.getLevel(), user.getFrameId());
                    Bitmap viewBmp = bitmapCache.get(viewKey);
                    if (viewBmp == null) {
                        // The FrameThumbnail is drawn into a 28dp square bitmap.
                        int viewSize = DisplayUtil.dpToPx(28.0f);

                        FrameThumbnail frame = new FrameThumbnail(context);
                        frame.setLevelTextSize(10);
                        frame.showLevelById(user.getLevel(), user.getFrameId());

                        // The view is never attached to a window, so it has to be measured and
                        // laid out to an exact size here or it would draw at zero size.
                        frame.measure(View.MeasureSpec.makeMeasureSpec(viewSize, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(viewSize, View.MeasureSpec.EXACTLY));
                        frame.layout(0, 0, viewSize, viewSize);

                        // ARGB_8888 keeps transparent areas around the frame transparent in the
                        // text.
                        viewBmp = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
                        frame.draw(new Canvas(viewBmp));

                        bitmapCache.put(viewKey, viewBmp);
                    }

                    if (viewBmp != null) {
                        builder.insert(0, " ");
                        builder.insert(0, BADGE_TEXT);
                        // Uses OffsetBitmapSpan with a 1dp argument rather than CenteredImageSpan,
                        // covering the same single character at index 0.
                        builder.setSpan(
                                new OffsetBitmapSpan(context, viewBmp, DisplayUtil.dpToPx(1.0f)),
                                0,
                                BADGE_TEXT.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }
        }
    }

    /**
     * Shows the debate badge only for a non-anonymous poll created at or before the message; with
     * a poll created at 1000, a message at 1500 qualifies and one at 900 does not, and a null
     * createdAt never qualifies.
     */
    private static boolean isPollVisible(@Nullable DebatePollInfoView polls, @Nullable Long createdAt) {
        return polls != null && !polls.getAnonymous() && createdAt != null && polls.getCreatedTime() <= createdAt;
    }

    /**
     * Picks one of nine cached bitmaps: the host and admin roles render a text badge with an icon
     * through loadDebateBadgeBitmap, and audience members get a plain drawable padded to 28dp; the
     * role is checked first and the user's side second.
     */
    private void appendDebateBadge(@NonNull Context context, @NonNull SpannableStringBuilder builder, User user, long pollId, boolean isHost) {
        // Any type other than BG_COLOR_1 or BG_COLOR_2, null included, takes the third, no-side
        // branch.
        User.BgColorType type = user.getBgColorType(pollId);
        Bitmap badge = null;

        if (isHost) {
            // host badge
            if (type == User.BgColorType.BG_COLOR_1) {
                // A pos
                badge = loadDebateBadgeBitmap(context, "DEBATE_OP_1_KEY_HOST",
                        R.string.liveglobal_audiopanel_desc_panelhost,
                        R.drawable.multiaudio_bdg_chat_debate_opt_1_host,
                        R.drawable.multiaudio_icn_chat_debate_check
                );

            } else if (type == User.BgColorType.BG_COLOR_2) {
                // B pos
                badge = loadDebateBadgeBitmap(context, "DEBATE_OP_2_KEY_HOST",
                        R.string.liveglobal_audiopanel_desc_panelhost,
                        R.drawable.multiaudio_bdg_chat_debate_opt_2_host,
                        R.drawable.multiaudio_icn_chat_debate_check
                );

            } else {
                // No pos
                badge = loadDebateBadgeBitmap(context, "DEBATE_OP_3_KEY_HOST",
                        R.string.liveglobal_audiopanel_desc_panelhost,
                        R.drawable.multiaudio_bdg_chat_debate_opt_3_host,
                        R.drawable.multiaudio_icn_chat_debate_bar
                );
            }

        } else if (user.isStreamAdmin()) {
            // Admin badge
            if (type == User.BgColorType.BG_COLOR_1) {
                // A pos
                badge = loadDebateBadgeBitmap(context, "DEBATE_OP_1_KEY_ADMIN",
                        R.string.recording_error_byadmin_warning,
                        R.drawable.multiaudio_bdg_chat_debate_opt_1_host,
                        R.drawable.multiaudio_icn_chat_debate_check
                );

            } else if (type == User.BgColorType.BG_COLOR_2) {
                // B pos
                badge = loadDebateBadgeBitmap(context, "DEBATE_OP_2_KEY_ADMIN",
                        R.string.recording_error_byadmin_warning,
                        R.drawable.multiaudio_bdg_chat_debate_opt_2_host,
                        R.drawable.multiaudio_icn_chat_debate_check
                );

            } else {
                // No pos
                badge = loadDebateBadgeBitmap(context, "DEBATE_OP_3_KEY_ADMIN",
                        R.string.recording_error_byadmin_warning,
                        R.drawable.multiaudio_bdg_chat_debate_opt_3_host,
                        R.drawable.multiaudio_icn_chat_debate_bar
                );
            }

        } else {
            // Audience badge
            if (type == User.BgColorType.BG_COLOR_1) {
                // A pos
                badge = loadBadgeBitmap(context, "DEBATE_OP_1_KEY",
                        R.drawable.multiaudio_bdg_chat_debate_opt_1,
                        true
                );

            } else if (type == User.BgColorType.BG_COLOR_2) {
                // B pos
                badge = loadBadgeBitmap(context, "DEBATE_OP_2_KEY",
                        R.drawable.multiaudio_bdg_chat_debate_opt_2,
                        true
                );

            } else {
                // No pos
                badge = loadBadgeBitmap(context, "DEBATE_OP_3_KEY",
                        R.drawable.multiaudio_bdg_chat_debate_opt_3,
                        true
                );
            }
        }

        // A failed load leaves the builder untouched.
        if (badge == null) {
            return;
        }

        // Insert Discuss badge
        builder.insert(0, " ");
        builder.insert(0, BADGE_TEXT);
        builder.setSpan(new CenteredImageSpan(context, badge), 0, BADGE_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * isAdmin is checked before isHost, so an admin flag wins if both are set; the viewer path
     * passes isHost false and the owner path passes isAdmin false.
     */
    private void appendPkBadge(@NonNull Context context, @NonNull SpannableStringBuilder builder, boolean isPStream, boolean isAdmin, boolean isHost) {
        Bitmap badge = null;

        if (isAdmin) {
            // Admin badge
            String key = "ADMIN_KEY" + (isPStream ? "_P" : "_K");
            // The _P or _K suffix keeps separate cached bitmaps for the two stream sides, apart
            // from the plain ADMIN_KEY badge.
            badge = bitmapCache.get(key);
            if (badge == null) {
                final int bgResId = isPStream ? R.drawable.bdg_pk_host_p : R.drawable.bdg_pk_host_k;
                badge = renderTextBadge(
                        context,
                        context.getString(R.string.recording_error_byadmin_warning),
                        bgResId,
                        R.drawable.pk_player_icn_pkpointwhite
                );
                bitmapCache.put(key, badge);
            }
        } else if (isHost) {
            // Host badge
            String key = "OWNER_HOST_KEY" + (isPStream ? "_P" : "_K");
            badge = bitmapCache.get(key);
            if (badge == null) {
                final int bgResId = isPStream ? R.drawable.bdg_pk_host_p : R.drawable.bdg_pk_host_k;
                badge = renderTextBadge(
                        context,
                        context.getString(R.string.liveglobal_audiopanel_desc_panelhost),
                        bgResId,
                        R.drawable.pk_player_icn_pkpointwhite
                );
                bitmapCache.put(key, badge);
            }
        } else {
            // Plain viewers get a padded drawable whose colour depends only on the stream side.
            if (isPStream) {
                // P stream normal badge
                badge = loadBadgeBitmap(
                        context,
                        "P_STREAM_KEY",
                        R.drawable.pk_player_bdg_pkchatpink,
                        true
                );
            } else {
                // K stream normal badge
                badge = loadBadgeBitmap(
                        context,
                        "K_STREAM_KEY",
                        R.drawable.pk_player_bdg_pkchatmint,
                        true
                );
            }
        }

        if (badge == null) {
            return;
        }

        builder.insert(0, " ");
        builder.insert(0, BADGE_TEXT);
        builder.setSpan(
                new CenteredImageSpan(context, badge),
                0,
                BADGE_TEXT.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Adds the gem and VIP badges as for viewers, then at most one of a PK host badge, a debate
     * host badge or the plain host text badge.
     */
    public final void appendOwnerBadges(@NonNull Context context, @NonNull SpannableStringBuilder builder, @NonNull User user, @NonNull Payload payload, @Nullable Long createdAt) {
        Boolean isPStream = payload.isPStreamPayload();
        DebatePollInfoView polls = payload.getDebatePoll();

        //Gem Badge
        if (user.getCurrentGemCount() != null && user.getCurrentGemCount() > 0L) {
            appendGemBadge(context, builder, user.getCurrentGemCount());
        }

        //VIP Badge
        if (user.isVipUser()) {
            appendVipBadge(context, builder);
        }

        // PK badge
        if (isPStream != null) {
            // Passes isHost true so the PK badge reads as host, with the side-specific background
            // and point icon.
            appendPkBadge(context, builder, isPStream, false, true);
        } else if (isPollVisible(polls, createdAt)) {

            // Owner Debate Badge.
            appendDebateBadge(context, builder, user, polls.getPollId(), true);

        } else {

            // Owner Host badge
            Bitmap badge = bitmapCache.get("OWNER_HOST_KEY");
            // Cached under OWNER_HOST_KEY with no suffix, apart from the PK host bitmaps stored
            // under OWNER_HOST_KEY_P and OWNER_HOST_KEY_K.
            if (badge == null) {
                badge = renderTextBadge(
                        context,
                        context.getString(R.string.liveglobal_audiopanel_desc_panelhost),
                        R.drawable.bdg_commonchat_host_admin,
                        0
                );

                bitmapCache.put("OWNER_HOST_KEY", badge);
            }

            // Returning here only skips the host badge; the gem and VIP badges have already been
            // inserted.
            if (badge == null) {
                return;
            }

            // Insert Owner Host badge
            builder.insert(0, " ");
            builder.insert(0, BADGE_TEXT);
            builder.setSpan(new CenteredImageSpan(context, badge), 0, BADGE_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The VIP drawable is used at its own size because round is false.
     */
    private void appendVipBadge(@NonNull Context context, @NonNull SpannableStringBuilder builder) {
        Bitmap badge = loadBadgeBitmap(context, "VIP_KEY", R.drawable.chat_common_vip_badge, false);
        if (badge == null) {
            return;
        }

        builder.insert(0, " ");
        builder.insert(0, BADGE_TEXT);
        builder.setSpan(new CenteredImageSpan(context, badge), 0, BADGE_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendGemBadge(@NonNull Context context, @NonNull SpannableStringBuilder builder, Long currentGemCount) {
        // Each distinct count gets its own bitmap; a count of 5 gives the key GEM_KEY_5.
        String viewKey = String.format("GEM_KEY_%d", currentGemCount);
        Bitmap viewBmp = bitmapCache.get(viewKey);
        if (viewBmp == null) {
            // The gem view is drawn into an 18dp by 20dp bitmap.
            int viewWidth = DisplayUtil.dpToPx(18.0f);
            int viewHeight = DisplayUtil.dpToPx(20.0f);

            GemView gem = new GemView(context);
            // intValue keeps only the low 32 bits, so counts beyond the int range reach GemView as
            // different numbers.
            gem.setGemCount(currentGemCount.intValue());

            gem.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
            gem.layout(0, 0, viewWidth, viewHeight);

            viewBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            gem.draw(new Canvas(viewBmp));

            bitmapCache.put(viewKey, viewBmp);
        }

        if (viewBmp == null) {
            return;
        }

        builder.insert(0, " ");
        builder.insert(0, BADGE_TEXT);
        builder.setSpan(new CenteredImageSpan(context, viewBmp), 0, BADGE_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Nullable
    private Bitmap loadBadgeBitmap(@NonNull Context context, @NonNull String iconKey, @DrawableRes int resId, boolean round) {
        // A cache hit returns the stored bitmap as is; otherwise the drawable is decoded and, when
        // round is true, padded before it is stored.
        Bitmap badge = bitmapCache.get(iconKey);
        if (badge == null) {
            // When the resource can't be decoded, null is returned and nothing is cached, so the
            // next call tries to decode again.
            badge = BitmapFactory.decodeResource(context.getResources(), resId);
            if (badge == null) {
                return null;
            }

            // The padded bitmap replaces the decoded one, so the cache only ever holds the 28dp
            // square version for round badges.
            if (round) {
                badge = padBitmapToSize(badge);
            }

            bitmapCache.put(iconKey, badge);
        }

        return badge;
    }

    // Centers the source on a 28dp square canvas and recycles the source
    private static Bitmap padBitmapToSize(Bitmap source) {
        int size = DisplayUtil.dpToPx(28.0f);
        Bitmap desired = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // With size 84 and a source 60 wide, left is 12; a source wider than size gives a negative
        // offset and is cropped evenly, and the cast truncates toward zero, so a gap of -1 gives
        // 0.
        int left = (int) (0.5 * (size - source.getWidth()));
        int top = (int) (0.5 * (size - source.getHeight()));
        new Canvas(desired).drawBitmap(source, left, top, null);
        // The source can't be used after this point; loadBadgeBitmap keeps only the returned
        // bitmap.
        source.recycle();
        return desired;
    }

    @Nullable
    private Bitmap loadDebateBadgeBitmap(
            @NonNull Context context, @NonNull String key,
            @StringRes int textResId, @DrawableRes int bgResId, @DrawableRes int iconResId
    ) {
        // Works like loadBadgeBitmap but renders the debate layout on a cache miss instead of
        // decoding a drawable.
        Bitmap badge = bitmapCache.get(key);
        if (badge == null) {
            badge = renderDebateBadgeView(context, textResId, bgResId, iconResId);
            if (badge == null) {
                return null;
            }

            bitmapCache.put(key, badge);
        }

        return badge;
    }

    private static Bitmap renderDebateBadgeView(Context context, @StringRes int textResId, @DrawableRes int bgResId, @DrawableRes int iconResId) {
        // Render real bitmap
        View badge = LayoutInflater.from(context).inflate(R.layout.view_chat_host_badge_debate, null);

        View bg = badge.findViewById(R.id.background);
        ImageView icon = badge.findViewById(R.id.icon);
        TextView text = badge.findViewById(R.id.text);

        // Set before measuring so that right-to-left locales mirror the icon and text order in the
        // drawn bitmap.
        badge.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        bg.setBackgroundResource(bgResId);
        text.setText(textResId);
        icon.setImageResource(iconResId);

        // A spec of 0 means UNSPECIFIED with size 0, so the badge takes the size of its content.
        badge.measure(0, 0);
        badge.layout(
                0,
                0,
                badge.getMeasuredWidth(),
                badge.getMeasuredHeight()
        );

        Bitmap bitmap;
        // If the layout measures to zero in either direction, a blank transparent 9dp square is
        // returned so callers still get a bitmap and never draw an empty view.
        if (badge.getMeasuredWidth() <= 0 || badge.getMeasuredHeight() <= 0) {
            bitmap = Bitmap.createBitmap(
                    UiUtil.dipToPixelsInt(9),
                    UiUtil.dipToPixelsInt(9),
                    Bitmap.Config.ARGB_8888
            );
        } else {
            bitmap = Bitmap.createBitmap(
                    badge.getMeasuredWidth(),
                    badge.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888
            );

            badge.draw(new Canvas(bitmap));
        }

        return bitmap;
    }

    /**
     * Draws the message as 9sp white text on bgResId with 6dp horizontal and 3dp vertical padding,
     * plus an optional 10dp icon, and returns the result as a bitmap sized to its content.
     */
    private static Bitmap renderTextBadge(Context context, String message, int bgResId, int iconResId) {
        // Padding around the badge text
        int hPadding = UiUtil.dipToPixelsInt(6);
        int vPadding = UiUtil.dipToPixelsInt(3);

        // Render real bitmap
        ViewGroup badge = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_chat_badge, null);

        TextView text = (TextView) badge.findViewById(R.id.textView);
        text.setText(message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        text.setTextColor(Color.parseColor("#ffffff"));
        text.setPadding(hPadding, vPadding, hPadding, vPadding);
        text.setBackgroundResource(bgResId);

        // Optional icon beside the text, placed on the right for RTL resources
        if (iconResId > 0) {
            Drawable img = context.getResources().getDrawable(iconResId);
            // setCompoundDrawables uses the drawable's bounds as they stand, so the bounds must be
            // set first or the icon would not get the 10dp size.
            img.setBounds(0, 0, UiUtil.dipToPixelsInt(10), UiUtil.dipToPixelsInt(10));
            // With right-to-left resources the icon goes in the end slot, on the right, so it
            // still sits on the reading-start side of the text.
            if (ViewLayoutUtils.isResourcesRtl(context.getResources())) {
                text.setCompoundDrawablePadding(UiUtil.dipToPixelsInt(5));
                text.setCompoundDrawables(null, null, img, null);
            } else {
                text.setCompoundDrawablePadding(UiUtil.dipToPixelsInt(5));
                text.setCompoundDrawables(img, null, null, null);
            }
        }

        // Measured UNSPECIFIED as in renderDebateBadgeView, so the bitmap fits the text, padding
        // and icon.
        badge.measure(0, 0);

        badge.layout(
                0,
                0,
                badge.getMeasuredWidth(),
                badge.getMeasuredHeight()
        );

        Bitmap bitmap;
        // The same 9dp blank fallback as renderDebateBadgeView applies when the layout measures to
        // zero.
        if (badge.getMeasuredWidth() <= 0 || badge.getMeasuredHeight() <= 0) {
            bitmap = Bitmap.createBitmap(
                    UiUtil.dipToPixelsInt(9),
                    UiUtil.dipToPixelsInt(9),
                    Bitmap.Config.ARGB_8888
            );
        } else {
            bitmap = Bitmap.createBitmap(
                    badge.getMeasuredWidth(),
                    badge.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888
            );
            badge.draw(new Canvas(bitmap));
        }

        return bitmap;
    }
}
