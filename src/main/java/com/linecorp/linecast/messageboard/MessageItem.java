/*
 * Binds one chat message, either a top-level comment or a reply, into a recycled list row, and
 * reports the user's taps as MessageEvent objects on an EventBus. MessageSource hides whether the
 * data comes from a comment container or a reply container. bind reads the user, comment and like
 * views from it and sets badges, sizes, the time-ago label, the level colour and the text. A chain
 * of private checks decides whether the text is shown or replaced by a removal notice, and those
 * checks also consult the parent item, so a reply inherits a hidden parent's state. The presenter
 * passed in as viewerPolicy supplies the room id and the chat flags that decide which buttons and
 * menus work.
 */
package com.linecorp.linecast.messageboard;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.level.LevelDisplayHelper;
import com.linecorp.linecast.messageboard.model.CommentView;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;
import com.linecorp.linecast.messageboard.model.RecallInfo;
import com.linecorp.linecast.messageboard.model.RecallUser;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;
import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.messageboard.timeago.TimeAgoUtils;
import com.linecorp.linecast.messageboard.view.UserLevelView;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.BidiUtils;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * The row layout and holder class are declared here, so the listing code can build a
 * LocalViewHolder and pass it back into bind.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_message, holderClass = MessageItem.LocalViewHolder.class)
public final class MessageItem implements MessageActionDialog, ItemView {

    /**
     * The item a reply belongs to, or null for a top-level comment; every visibility check also
     * asks this parent, so a reply under a blinded or muted comment is hidden too.
     */
    public MessageItem parent;
    /**
     * Every read of user, comment, like and recall data goes through this source.
     */
    MessageSource source;
    /**
     * While true, bind collapses the row and returns at once; isDismissable reports it.
     */
    boolean dirty;
    EventBus eventBus;
    /**
     * False marks a message whose send failed; bind then shows the retry icon, and canInteract
     * hides like and reply.
     */
    boolean sent = true;
    /**
     * Set from the holder on each non-dirty bind, so they point at whatever row last displayed
     * this item.
     */
    View itemView;
    View contentView;
    /**
     * The like state shown on screen, which can differ from the model until the delayed likeClick
     * event is handled.
     */
    boolean liked;
    UserView user;
    /**
     * Read for roomId, chatEnabled and isChatAllowed, which gate the buttons and the long-press
     * menu.
     */
    private MessageBoardPresenter viewerPolicy;

    private MessageItem(MessageSource source, MessageItem parent, EventBus eventBus, MessageBoardPresenter viewerPolicy) {
        this.source = source;
        this.parent = parent;
        this.eventBus = eventBus;
        this.viewerPolicy = viewerPolicy;
    }

    /**
     * Each call builds a new item; the parent argument should be the comment's item when source is
     * a reply, and null otherwise.
     */
    public static MessageItem create(MessageSource source, MessageItem parent, EventBus eventBus, MessageBoardPresenter viewerPolicy) {
        return new MessageItem(source, parent, eventBus, viewerPolicy);
    }

    /**
     * Every view property is written on both branches of each choice, because the holder is
     * recycled and would otherwise keep values from the message it last showed.
     */
    @Override
    public final void bind(RecyclerView.ViewHolder item) {
        final LocalViewHolder holder = (LocalViewHolder) item;

        // A dirty row is shrunk and hidden; the early return also leaves itemView and contentView
        // unchanged.
        if (dirty) {
            setItemVisible(holder, false);
            return;
        } else {
            setItemVisible(holder, true);
        }
        this.itemView = holder.itemView;
        this.contentView = holder.messageContentView;

        UserView userView = source.getUser();
        final CommentView commentView = source.getComment();
        final LikeView likeView = source.getLike();

        // The profile image is loaded at the ProfileM size; its tap posts profileClick.
        DefaultImageSize.ProfileM.load(holder.profileImage, userView.getProfileImageUrl(), true);
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new MessageEvent(MessageEvent.EventType.profileClick, MessageItem.this));
            }
        });

        // Owners get the owner badge and owner background, fans get the fan badge, and any other
        // type hides both badges and the indicator.
        if (userView.getType() == UserView.Type.OWNER) {
            holder.ownerBadge.setVisibility(View.VISIBLE);
            holder.fanBadge.setVisibility(View.GONE);
            holder.profileIndicator.setVisibility(View.VISIBLE);
            holder.profileIndicator.setBackgroundResource(R.drawable.message_item_owner_indicator);
            holder.messageContentView.setBackgroundResource(R.drawable.message_item_owner_bg);
        } else if (userView.getType() == UserView.Type.FAN) {
            holder.ownerBadge.setVisibility(View.GONE);
            holder.fanBadge.setVisibility(View.VISIBLE);
            holder.profileIndicator.setVisibility(View.VISIBLE);
            holder.profileIndicator.setBackgroundResource(R.drawable.message_item_fan_indicator);
            holder.messageContentView.setBackgroundResource(R.drawable.message_item_common_bg);
        } else {
            holder.ownerBadge.setVisibility(View.GONE);
            holder.fanBadge.setVisibility(View.GONE);
            holder.profileIndicator.setVisibility(View.GONE);
            holder.messageContentView.setBackgroundResource(R.drawable.message_item_common_bg);
        }
        // Replies get a smaller, indented avatar block (45.5dp start margin, 22.5dp image, 7sp fan
        // text), while comments get the full-size block with no margin; both branches set every
        // size so a recycled row never keeps the other layout.
        if(source.isReply()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.profileContainer.getLayoutParams();
            params.leftMargin = DialogHelper.dpToPx(45.5f);
            // setMarginStart exists only from API 17, so older devices rely on leftMargin alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(DialogHelper.dpToPx(45.5f));
            }
            params.width = DialogHelper.dpToPx(24.5f);
            params.height = DialogHelper.dpToPx(30.5f);
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) holder.profileIndicator.getLayoutParams();
            indicatorParams.width = DialogHelper.dpToPx(24.5f);
            indicatorParams.height = DialogHelper.dpToPx(24.5f);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.profileImage.getLayoutParams();
            imageParams.width = DialogHelper.dpToPx(22.5f);
            imageParams.height = DialogHelper.dpToPx(22.5f);
            ((RelativeLayout.LayoutParams) holder.fanBadge.getLayoutParams()).width = DialogHelper.dpToPx(24.5f);
            holder.fanBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0f);
            RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) holder.ownerBadge.getLayoutParams();
            badgeParams.width = DialogHelper.dpToPxInt(11);
            badgeParams.height = DialogHelper.dpToPxInt(11);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.profileContainer.getLayoutParams();
            params.leftMargin = DialogHelper.dpToPxInt(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(DialogHelper.dpToPxInt(0));
            }
            params.width = DialogHelper.dpToPxInt(39);
            params.height = DialogHelper.dpToPxInt(42);
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) holder.profileIndicator.getLayoutParams();
            indicatorParams.width = DialogHelper.dpToPxInt(39);
            indicatorParams.height = DialogHelper.dpToPxInt(39);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.profileImage.getLayoutParams();
            imageParams.width = DialogHelper.dpToPxInt(37);
            imageParams.height = DialogHelper.dpToPxInt(37);
            ((RelativeLayout.LayoutParams) holder.fanBadge.getLayoutParams()).width = DialogHelper.dpToPxInt(30);
            holder.fanBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
            RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) holder.ownerBadge.getLayoutParams();
            badgeParams.width = DialogHelper.dpToPxInt(13);
            badgeParams.height = DialogHelper.dpToPxInt(13);
        }

        // The name is trimmed before display; a null name is passed to setText unchanged.
        String userName = userView.getName();
        if (userName != null) {
            userName = userName.trim();
        }
        holder.streamerNameView.setText(userName);
        holder.streamerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new MessageEvent(MessageEvent.EventType.nameClick, MessageItem.this));
            }
        });

        // The retry listener is set only on failure; when sent, the icon is simply hidden.
        if (sent) {
            holder.sentFailedIcon.setVisibility(View.GONE);
        } else {
            holder.sentFailedIcon.setVisibility(View.VISIBLE);
            holder.sentFailedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.post(new MessageEvent(MessageEvent.EventType.retryClick, MessageItem.this));
                }
            });
        }

        if (likeView.isLiked()) {
            holder.likeIcon.setImageResource(R.drawable.ic_chat_like_checked);
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_chat_like_normal);
        }
        // count and wasLiked are captured once per bind; the like handler computes every later
        // number from them, not from the text on screen.
        final int count = likeView.getLikeCounter().getCount();
        // The chained assignment resets the on-screen liked state to the model each time the row
        // is bound.
        final boolean wasLiked = liked = likeView.isLiked();
        holder.likeCount.setText(formatLikeCount(count));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new MessageEvent(MessageEvent.EventType.itemClick, MessageItem.this));
            }
        });


        TextView messageTimeView = holder.messageTimeView;
        // A new TimeAgoUtils is created on each bind and supplies the current time through its
        // createdTimeMillis field.
        TimeAgoUtils timeAgoUtils = new TimeAgoUtils();
        long datecreateLong = commentView.getCreateDate();
        // A negative elapsed value (a create date ahead of now) skips the loop and falls through
        // to the "now" text.
        long elapsed = timeAgoUtils.createdTimeMillis - datecreateLong;
        String agoByString = null;
        if (elapsed >= 0L) {
            // Use the largest unit that fits at least once into the elapsed time.
            int unitCount = TimeAgoUtils.millisPerUnit.length;
            for (int index = 0; index < unitCount; index++) {
                // Integer division: if an entry were 3,600,000 and elapsed 7,500,000, amount is 2
                // and that entry's plural string is used.
                int amount = (int) (elapsed / TimeAgoUtils.millisPerUnit[index]);
                if (amount > 0) {
                    // In right-to-left locales the plural pattern is formatted with Locale.ENGLISH;
                    // otherwise getQuantityString fills in the count itself.
                    if (TimeAgoUtils.isRtl()) {
                        String format = timeAgoUtils.resources.getQuantityString(TimeAgoUtils.unitPluralIds[index], amount);
                        agoByString = String.format(Locale.ENGLISH, format, Integer.valueOf(amount));
                    } else {
                        agoByString = timeAgoUtils.resources.getQuantityString(TimeAgoUtils.unitPluralIds[index], amount,
                                Integer.valueOf(amount));
                    }
                    break;
                }
            }
        }
        // Reached when elapsed is negative or smaller than every unit, so even a brand-new message
        // gets a label.
        if (agoByString == null) {
            agoByString = timeAgoUtils.resources.getString(R.string.liveglobal_channelprofilepopup_desc_now);
        }
        messageTimeView.setText(agoByString);

        holder.streamerLevelView.setText(String.valueOf(userView.getUserLevel()));

        // The level badge and the text turn grey when the message is hidden or its author's
        // account is deleted.
        if (isVisibleToViewer() && !isDeleted()) {
            int levelColor = LevelDisplayHelper.getUserLevelColor(userView.getUserLevel());
            holder.streamerLevelView.setLevelBgColor(levelColor);
            holder.messageTextView.setTextColor(LineCastApp.getInstance().getResources().getColor(R.color.black));
        } else {
            holder.streamerLevelView.setLevelBgColor(LineCastApp.getInstance().getResources().getColor(R.color.grey_02));
            holder.messageTextView.setTextColor(LineCastApp.getInstance().getResources().getColor(R.color.grey_02));
        }
        // Hidden messages skip this whole block and show getDeletedText with every text listener
        // cleared.
        if (isVisibleToViewer()) {
            RecallUser recallUser = source.getRecallUser();
            // A recall counts only when the user exists and the name is non-empty; getRecallUser
            // is non-null only for replies.
            final boolean hasRecallUser = recallUser != null && recallUser.getUserName() != null && recallUser.getUserName().length() > 0;
            if (hasRecallUser) {
                final TextView messageTextView = holder.messageTextView;
                // Both names refer to the same TextView; clickTarget is the one the span reads the
                // highlight tag from.
                final TextView clickTarget = holder.messageTextView;

                String name = "";
                if (source.getRecallUser() != null) {
                    // The name is wrapped by BidiUtils before being joined with the message, and
                    // null from that call becomes an empty string.
                    name = BidiUtils.wrapBidiNeutral(source.getRecallUser().getUserName());
                    if (name == null) {
                        name = "";
                    }
                }

                // The clickable bold span covers only the name: for name "Ann" and message "hi"
                // the text is "Ann hi", and postIndex 3 puts both spans on 0 to 3.
                String text      = name + " " + getMessageText();
                int    postIndex = name.length();
                SpannableString spannable = new SpannableString(text);

                ClickableSpan cs1 = new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        // A set tag means a long press has just highlighted the text; that release
                        // is swallowed and the tag is cleared instead of posting mentionClick.
                        if(clickTarget.getTag() != null) {
                            clickTarget.setTag(null);
                            return;
                        }
                        if (eventBus != null) {
                            eventBus.post(new MessageEvent(MessageEvent.EventType.mentionClick, MessageItem.this));
                        }
                    }

                    // The name is drawn in black_grey with no underline, instead of the default
                    // link style.
                    @Override public void updateDrawState(TextPaint ds) {
                        ds.setColor(LineCastApp.getInstance().getResources().getColor(R.color.black_grey));
                        ds.setUnderlineText(false);
                    }
                };
                StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
                spannable.setSpan(cs1, 0, postIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(bold, 0, postIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                messageTextView.setText(spannable);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                holder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());



                // On a long press over a visible message that the viewer does not own and is not
                // hosting, the text is redrawn as the name followed by the message on a
                // brand-green background in white, and the tag is set so the touch and click
                // handlers know a highlight is showing.
                holder.messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(isVisible() && !isProtected()) {
                            String name = "";
                            if (source.getRecallUser() != null) {
                                name = BidiUtils.wrapBidiNeutral(source.getRecallUser().getUserName());
                                if (name == null) {
                                    name = "";
                                }
                            }
                            TextView targetView = holder.messageTextView;
                            CharSequence text = getMessageText();
                            targetView.invalidate();
                            Spannable span = Spannable.Factory.getInstance().newSpannable(text);

                            CharacterStyle cs = new BackgroundColorSpan(LineCastApp.getInstance().getResources().getColor(R.color.brand_green));
                            span.setSpan(cs, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            cs = new ForegroundColorSpan(LineCastApp.getInstance().getResources().getColor(R.color.white));
                            span.setSpan(cs, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            targetView.setText((name + " ").length() > 0 ? name + " " : "", TextView.BufferType.SPANNABLE);
                            targetView.append(span);
                            targetView.setTag(true);
                        }

                        // Returning false leaves the long press unconsumed, so other long-press
                        // handling still runs.
                        return false;
                    }
                });
                // This listener does not consume touches; it only controls parent interception and
                // clears the long-press highlight.
                holder.messageTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN: {
                                // Disallow ScrollView to intercept touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_MOVE: {
                                // Allow ScrollView to intercept touch events.
                                Object flag = holder.messageTextView.getTag();
                                if(flag != null) {
                                    holder.messageTextView.setText(getMessageText());
                                    holder.messageTextView.setTag(null);
                                }
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            }
                        }

                        return false;
                    }
                });


            } else {
                // Without a recall user the text is plain, and the movement method and listeners
                // are removed so a recycled row keeps no spans or handlers.
                holder.messageTextView.setText(getMessageText());
                holder.messageTextView.setMovementMethod(null);
                holder.messageTextView.setOnLongClickListener(null);
                holder.messageTextView.setLongClickable(false);
                holder.messageTextView.setOnTouchListener(null);
            }
        } else {
            // Hidden messages show the reason text in place of their content and take no taps or
            // long presses.
            holder.messageTextView.setText(getDeletedText());
            holder.messageTextView.setMovementMethod(null);
            holder.messageTextView.setOnLongClickListener(null);
            holder.messageTextView.setLongClickable(false);
            holder.messageTextView.setOnTouchListener(null);
        }
        // Like and reply appear only for a visible, sent message whose author is not deleted.
        if (canInteract()) {
            holder.likeButton.setVisibility(View.VISIBLE);
            holder.replyButton.setVisibility(View.VISIBLE);
        } else {
            holder.likeButton.setVisibility(View.GONE);
            holder.replyButton.setVisibility(View.GONE);
        }
        // The buttons are enabled only when chatEnabled and isChatAllowed are both false and
        // canInteract holds.
        boolean enableInteractions = !(viewerPolicy.chatEnabled || viewerPolicy.isChatAllowed() || !canInteract());
        if (enableInteractions) {
            holder.likeButton.setEnabled(true);
            holder.replyButton.setEnabled(true);

            // likeClick is posted through this runnable so it can be cancelled or delayed by the
            // button's handler.
            final Runnable likeRunnable = new Runnable() {
                @Override public void run() {
                    if (eventBus != null) {
                        eventBus.post(new MessageEvent(MessageEvent.EventType.likeClick, MessageItem.this));
                    }
                }
            };
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the on-screen state differs from the state at bind time, further taps
                    // are ignored until the row is bound again.
                    if (wasLiked != liked) {
                        return;
                    }
                    // Example: count 5 and not liked; a tap shows 6 and the checked icon, then
                    // posts likeClick after 300 ms; the next tap returns early because liked no
                    // longer equals wasLiked.
                    liked = !liked;
                    if (liked) {
                        int newCount = count + 1;
                        holder.likeCount.setText(formatLikeCount(newCount));
                        holder.likeIcon.setImageResource(R.drawable.ic_chat_like_checked);
                    } else {
                        int newCount = count - 1;
                        // The displayed count never goes below zero when unliking.
                        if (newCount < 0) {
                            newCount = 0;
                        }
                        holder.likeCount.setText(formatLikeCount(newCount));
                        holder.likeIcon.setImageResource(R.drawable.ic_chat_like_normal);
                    }

                    // Any pending likeClick is cancelled first, and a new one is posted only when
                    // the on-screen state differs from the model.
                    holder.likeButton.getHandler().removeCallbacks(likeRunnable);
                    if (liked != likeView.isLiked()) {
                        holder.likeButton.getHandler().postDelayed(likeRunnable, 300L);
                    }
                }
            });

            // Reply taps post replyClick, with no local state change.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventBus != null) {
                        eventBus.post(new MessageItem.MessageEvent(MessageItem.MessageEvent.EventType.replyClick, MessageItem.this));
                    }
                }
            });
        } else {
            holder.likeButton.setEnabled(false);
            holder.replyButton.setEnabled(false);
        }


        // The content long-press menu works only when chatEnabled is false and the message is
        // visible or the viewer owns it or hosts the room.
        boolean allowContentMenu = !viewerPolicy.chatEnabled && (isProtected() || isVisible() || isRestricted());
        if (allowContentMenu) {
            // A long press posts contentLongClick and marks the content selected; returning true
            // consumes it.
            holder.messageContentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (eventBus != null) {
                        eventBus.post(new MessageEvent(MessageEvent.EventType.contentLongClick, MessageItem.this));
                    }
                    holder.messageContentView.setSelected(true);
                    return true;
                }
            });
            holder.messageContentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        // Selection is cleared when the finger lifts or the gesture is cancelled;
                        // returning false keeps normal click handling.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            holder.messageContentView.setSelected(false);
                            break;
                        }
                    }
                    return false;
                }
            });
            holder.messageContentView.setEnabled(true);
        } else {
            holder.messageContentView.setOnLongClickListener(null);
            holder.messageContentView.setOnTouchListener(null);
            holder.messageContentView.setEnabled(false);
        }
        // Selection is reset on every bind so a recycled row does not appear pressed.
        holder.messageContentView.setSelected(false);
        
    }
    /**
     * A missing blind object counts as not blinded.
     */
    private boolean isBlinded() {
        return source.getComment().getBlind() != null && source.getComment().getBlind().isBlinded();
    }
    private boolean hasNgWord() {
        if(source.getComment().isHasNgWord()){
            return true;
        }
        return false;
    }
    /**
     * Muting comes from the viewer's own block list, looked up by the author's id.
     */
    private boolean isMuted() {
        String id = source.getUser().getId();
        if(ViewerBlockListManager.getInstance().isBlocked(id)){
            return true;
        }
        return false;
    }
    /**
     * Uses the author's own blocked flag from the user view, separate from the viewer's block
     * list.
     */
    private boolean isBlocked() {
        if(source.getUser().isBlocked()){
            return true;
        }
        return false;
    }
    private boolean isDeleted() {
        return source.getUser().getUserStatus() == UserView.Status.DELETED;
    }
    /**
     * Blinding is checked before the own-message rule, so even the author cannot see a blinded
     * message, while NG-word, mute and block checks do not apply to the author's own messages;
     * each check also looks at the parent so replies follow their comment.
     */
    private boolean isVisibleToViewer() {
        //blind
        if (isBlinded()) {
            return false;
        }
        if (parent != null && parent.isBlinded()) {
            return false;
        }
        // The current user always sees their own messages.
        if (LineCastApp.isCurrentUser(source.getUser().getId())){
            return true;
        }
        if (hasNgWord()) {
            return false;
        }
        if (parent != null && parent.hasNgWord()) {
            return false;
        }

        if (isMuted()) {
            return false;
        }
        if (parent != null && parent.isMuted()) {
            return false;
        }
        if (isBlocked()) {
            return false;
        }
        if (parent != null && parent.isBlocked()) {
            return false;
        }
        return true;
    }


    /**
     * canInteract is false for hidden, unsent or deleted-author messages.
     */
    private boolean canInteract() {
        if (!isVisibleToViewer()) {
            return false;
        }
        if (!sent) {
            return false;
        }
        if (isDeleted()) {
            return false;
        }
        return true;
    }
    /**
     * True when the current user hosts the room, since roomId is compared with the current user's
     * id, or wrote the message.
     */
    public final boolean isProtected() {
        return LineCastApp.isCurrentUser(viewerPolicy.roomId) || LineCastApp.isCurrentUser(source.getUser().getId());
    }

    public final boolean isVisible() {
        if (isVisibleToViewer()) {
            return true;
        }
        return false;
    }
    /**
     * True for messages from other users that are visible and whose author is not deleted.
     */
    public final boolean isRestricted() {
        return isVisibleToViewer() && !LineCastApp.isCurrentUser(source.getUser().getId()) && !isDeleted();
    }


    /**
     * Checks follow the same order as isVisibleToViewer: blind and NG word give the violation
     * text, mute and block give the host-removal text; with no reason here the parent's reason is
     * used, and null is returned when neither has one.
     */
    private String getDeletedText() {
        String r = null;
        if (isBlinded()) {
            r = LineCastApp.getInstance().getResources().getString(R.string.liveglobal_chat_desc_deletedperviolation);
        } else if (hasNgWord()) {
            r = LineCastApp.getInstance().getResources().getString(R.string.liveglobal_chat_desc_deletedperviolation);
        } else if (isMuted()) {
            r = LineCastApp.getInstance().getResources().getString(R.string.liveglobal_chat_desc_messageremovedbyhost);
        } else if (isBlocked()) {
            r = LineCastApp.getInstance().getResources().getString(R.string.liveglobal_chat_desc_messageremovedbyhost);
        }
        if (r == null && parent != null) {
            r = parent.getDeletedText();
        }
        return r;
    }

    /**
     * Trimmed comment text, or null when the comment has no text.
     */
    private String getMessageText() {
        String text = source.getComment().getText();
        if (text != null) {
            text = text.trim();
        }
        return text;
    }


    /**
     * Counts up to 999,999 are formatted in full; 1,000,000 and above use the compact form.
     */
    static String formatLikeCount(int count) {
        if (count <= 999999) {
            return NumberFormatter.formatCount(count);
        } else {
            return NumberFormatter.formatCountCompact(count);
        }
    }

    /**
     * Reports the dirty flag, and dismiss clears it, so a dismissed item is bound normally again.
     */
    @Override public final boolean isDismissable() {
        return dirty;
    }

    @Override public final void dismiss() {
        dirty = false;
    }

    /**
     * ButterKnife fills these fields from the row layout in the constructor, so bind can use them
     * directly.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.sent_failed_icon)
        ImageView sentFailedIcon;
        @Bind(R.id.profile_container)
        View profileContainer;
        @Bind(R.id.profile_indicator)
        View profileIndicator;
        @Bind(R.id.profile_image)
        ImageView profileImage;
        @Bind(R.id.owner_badge)
        ImageView ownerBadge;
        @Bind(R.id.fan_badge)
        TextView fanBadge;

        @Bind(R.id.streamer_name)
        TextView streamerNameView;
        @Bind(R.id.streamer_level)
        UserLevelView streamerLevelView;
        @Bind(R.id.message_time)
        TextView messageTimeView;
        @Bind(R.id.dot_view)
        View dotView;

        @Bind(R.id.btn_like)
        View likeButton;
        @Bind(R.id.like_count)
        TextView likeCount;
        @Bind(R.id.like_icon)
        ImageView likeIcon;
        @Bind(R.id.btn_reply)
        TextView replyButton;

        @Bind(R.id.message_text)
        TextView messageTextView;

        @Bind(R.id.message_content)
        View messageContentView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Carries an integer EventType code and the item that raised it, for the subscriber on the
     * bus.
     */
    public static final class MessageEvent {
        public final int type;
        public final MessageItem item;

        private MessageEvent(int type, MessageItem item) {
            this.type = type;
            this.item = item;
        }

        /**
         * Plain int constants; the protected constructor means this class is not meant to be
         * instantiated freely.
         */
        public static final class EventType {
            public static final int profileClick = 1;
            public static final int nameClick = 2;
            public static final int likeClick = 3;
            public static final int replyClick = 4;
            public static final int contentLongClick = 5;
            public static final int retryClick = 6;
            public static final int itemClick = 7;
            public static final int hiddenEvent = 8;
            public static final int mentionClick = 9;
            private static final int[] values = new int[]{
                    profileClick,
                    nameClick,
                    likeClick,
                    replyClick,
                    contentLongClick,
                    retryClick,
                    itemClick,
                    hiddenEvent,
                    mentionClick
            };

            protected EventType() {
            }
        }
    }
    /**
     * When a reply container is set it wins for every getter, so the same item can stand for a
     * comment or a reply.
     */
    public static final class MessageSource {
        private CommentViewContainer commentContainer;
        private ReplyViewContainer replyContainer;

        /**
         * Build through this method with a null reply container for a top-level comment.
         */
        static MessageSource of(CommentViewContainer commentContainer, ReplyViewContainer replyContainer) {
            MessageSource source = new MessageSource();
            source.commentContainer = commentContainer;
            source.replyContainer = replyContainer;
            return source;
        }

        public final CommentView getComment() {
            if (replyContainer != null) {
                return replyContainer.getReply();
            }
            return commentContainer.getComment();
        }

        public final UserView getUser() {
            if (replyContainer != null) {
                return replyContainer.getUser();
            }
            return commentContainer.getUser();
        }

        /**
         * When the container has no like data, an empty LikeView with a counter is returned, so
         * bind can read the count without a null check.
         */
        public final LikeView getLike() {
            LikeView likeView;
            if(replyContainer != null){
                likeView = replyContainer.getLike();
            } else {
                likeView = commentContainer.getLike();
            }
            if(likeView == null) {
                likeView = new LikeView();
                likeView.setLikeCounter(new LikeCounterView());
            }
            return likeView;
        }
        /**
         * Only replies carry recall data, and only the first RecallInfo's user is used.
         */
        public final RecallUser getRecallUser() {
            if (replyContainer != null) {
                List<RecallInfo> recallInfos = replyContainer.getReply().getRecallInfos();
                if(recallInfos != null && recallInfos.size() > 0){
                    RecallInfo item = recallInfos.get(0);
                    return item.getUser();
                }
            }
            return null;
        }

        public final Object getSource() {
            if (replyContainer != null) {
                return replyContainer;
            }
            return commentContainer;
        }

        public final boolean isReply() {
            return replyContainer != null;
        }
        public final boolean isComment() {
            return replyContainer == null;
        }

        /**
         * Comparison ignores case, and a null or empty id never matches.
         */
        public final boolean matchesCommentId(String id) {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            if (id.equalsIgnoreCase(getComment().getCommentId())) {
                return true;
            }
            return false;
        }
    }


    /**
     * Besides GONE, the size is set to zero so a hidden row takes no space; visible rows go back
     * to full width and wrap-content height.
     */
    private static void setItemVisible(LocalViewHolder holder, boolean visible) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (visible) {
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            params.width = 0;
            params.height = 0;
            holder.itemView.setVisibility(View.GONE);
        }
        holder.itemView.setLayoutParams(params);
    }
}
