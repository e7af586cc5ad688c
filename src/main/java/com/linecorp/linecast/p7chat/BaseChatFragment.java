/*
 * Renders a live stream's chat log in a RecyclerView and drives the overlays that sit on top of
 * it: gift animations, entrance effects and flying messages. Payload batches arrive on any thread
 * and are posted to a main-looper Handler. The private addLogs then routes each payload by type
 * into adapter rows, gift combo queues, the entrance queue or the flying queue, and forwards
 * events to the optional ChatEventHandler. Row and overlay clicks come back through onClickMessage
 * and the listener callbacks, which build a BlockRequest and hand it to that same handler.
 * onCreate must run before onCreateView, because it creates the Handler and registers listeners.
 * onCreateView builds a fresh coroutine job and a 500 ms ticker for each view, and onDestroyView
 * tears both down; subclasses supply the stream id, reload and per-payload properties.
 */
package com.linecorp.linecast.p7chat;

import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ReportCommentContent;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.event.app.OutsideClickEvent;
import com.linecorp.linecast.gift.GiftAssetManager;
import com.linecorp.linecast.gift.GiftMessageAnimationManager;
import com.linecorp.linecast.gift.GiftMessageItem;
import com.linecorp.linecast.gift.cache.GiftCache;
import com.linecorp.linecast.item.entrance.EntranceEffectItem;
import com.linecorp.linecast.item.entrance.EntranceEffectPlayManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.event.ChatItem;
import com.linecorp.linecast.p7chat.event.ChatItemDataError;
import com.linecorp.linecast.p7chat.event.ChatItemDataPayload;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.AdminAppointmentData;
import com.linecorp.linecast.p7chat.model.data.AdminBlockInfoData;
import com.linecorp.linecast.p7chat.model.data.AdminUnblockInfoData;
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData;
import com.linecorp.linecast.p7chat.model.data.BulkData;
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData;
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.p7chat.model.data.FollowData;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.LoveData;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.p7chat.model.data.PollInfoView;
import com.linecorp.linecast.p7chat.model.data.ScreenCaptureData;
import com.linecorp.linecast.p7chat.model.data.SocialShareData;
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.UnSupportedMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.p7chat.model.data.VoiceEffectData;
import com.linecorp.linecast.p7chat.model.extension.PayloadExtensionKt;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.p7creator.BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.widget.OutsideClickHandlingRecyclerView;
import com.linecorp.live.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must provide reload, getStreamId and setExternalProperties. The implemented listener
 * interfaces let the adapter, the gift and entrance managers, the block list and error rows call
 * back into this fragment.
 */
public abstract class BaseChatFragment extends BaseFragment implements GiftMessageItem.OnGiftClickListener, EntranceEffectItem.ItemClickListener, BlockListManager.BlockListener, MessageClickListener, ChatErrors {

    private static final String TAG = "BaseChatFragment";
    protected static final int CHAT_LOG_TYPE_CAUTION = 1;
    /**
     * Used by scrollIfPossible: a RecyclerView that is 100 px tall or less is treated as not laid
     * out enough to scroll, so the scroll is deferred by setting needScroll instead.
     */
    private static final int AUTO_SCROLL_PIXEL_RANGE = 100;
    private static final int AUTO_SCROLL_RANGE = 2;
    /**
     * ButterKnife fills these view fields in onCreateView and clears them on unbind in
     * onDestroyView. Code that can run after the view is gone, such as posted runnables and scroll
     * helpers, therefore null-checks them.
     */
    @Bind(R.id.chat_recycler_view_container)
    ViewGroup chatRecyclerViewContainer;
    @Bind(R.id.chat_recycler_view)
    OutsideClickHandlingRecyclerView chatRecyclerView;
    @Bind(R.id.chat_error)
    TextView errorView;
    @Bind(R.id.chat_new)
    TextView newButton;
    @Bind(R.id.hidable_chat_area)
    View hidableChatArea;
    @Bind(R.id.chat_keyboard_area)
    View keyboardArea;
    @Bind(R.id.cha_list_bottom)
    View charListBottom;
    @Bind(R.id.gift_message_group)
    ViewGroup giftMessageGroup;
    /**
     * Becomes the large particle view of both the first normal gift slot and the animated gift
     * slot.
     */
    @Bind(R.id.gift_full_particle_top)
    ImageView giftFullParticleTop;
    /**
     * Becomes the large particle view of the second normal gift slot only.
     */
    @Bind(R.id.gift_full_particle_bottom)
    ImageView giftFullParticleBottom;
    /**
     * Holds the full-size and card gift containers, which are separate from the normal and
     * animated slots in giftMessageGroup.
     */
    @Bind(R.id.gift_message_group_full)
    ViewGroup giftMessageGroupFull;
    @Bind(R.id.flying_message_layout)
    ViewGroup flyingLayout;
    @Bind(R.id.entrance_effect_message_group)
    ViewGroup entranceMessageGroup;
    /**
     * 스크롤 상태를 알려준다
     */
    SimpleScrollToBottom.ScrollOperator scroller;

    /**
     * Created with the fragment, so it outlives each view. onDestroyView detaches it from the
     * RecyclerView but keeps its grouped items, and group 2 is used as the error section.
     */
    private final ChatMessageAdapter chatAdapter = new ChatMessageAdapter();
    /**
     * May be null at any time and is cleared in onDestroy. Every use is guarded, and some display
     * paths, such as showPayloadIfDisplayable, add nothing while it is null.
     */
    private ChatEventHandler chatEventManager;

    /**
     * 단일채팅 로그 최초 수집 유무
     */
    private boolean isFirstLogs = true;

    /**
     * Set to true when a scroll had to be skipped because the list was not measurable yet. It is
     * cleared after a real scroll only while the keyboard area has zero height; subclasses read it
     * through isNeedScroll.
     */
    private boolean needScroll;
    /**
     * Mirrors the last state reported by scrollListener and is reset to idle whenever the
     * RecyclerView is set up again.
     */
    private int scrollState;

    /**
     * Tracks whether any guests are shown; updateGuestAreaVisible flips it only on a change
     * between zero and a positive count.
     */
    private boolean isGuestCallUi = false;

    // gift
    private GiftAssetManager giftManager;

    /**
     * Lives as long as the fragment, but its job, scheduler and containers are replaced for every
     * new view.
     */
    private final GiftMessageAnimationManager giftAnimationManager = new GiftMessageAnimationManager();

    private final EntranceEffectPlayManager entranceEffectPlayManager = new EntranceEffectPlayManager();

    /**
     * Main-looper handler created in onCreate. The public log methods post through it so they may
     * be called from other threads, but calling them before onCreate would dereference a null
     * handler.
     */
    private Handler handler;

    /**
     * Inflates and binds the layout, then wires each gift slot to its container. All slot
     * animations share one coroutine scope, and a periodic ticker drives the gift manager.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Binding must come before initRecyclerView and the container lookups below, since those
        // read the bound view fields.
        ButterKnife.bind(this, rootView);

        initRecyclerView();
        giftAnimationManager.setClickListener(this);
        // The manager survives view recreation, so a job left from an earlier view is cancelled
        // before the new one is installed.
        if (giftAnimationManager.job != null) {
            giftAnimationManager.job.cancel((java.util.concurrent.CancellationException) null);
        }
        giftAnimationManager.job = SupervisorKt.SupervisorJob(null);
        // A SupervisorJob keeps one failing child coroutine from cancelling its siblings.
        // Cancelling this job in onDestroyView stops every playAnimation started with the scope.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(giftAnimationManager.job));
        giftAnimationManager.topContainer = (ViewGroup) giftMessageGroup.findViewById(R.id.gift_message_item_top);
        giftAnimationManager.firstNormalItem.playAnimation(giftAnimationManager.topContainer, scope);
        giftAnimationManager.firstNormalItem.largeParticleView = giftFullParticleTop;
        giftAnimationManager.bottomContainer = (ViewGroup) giftMessageGroup.findViewById(R.id.gift_message_item_bottom);
        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) giftAnimationManager.bottomContainer.getLayoutParams();
        // Pulls the bottom slot up by 76 dp, converted to pixels, through a negative top margin.
        // The params are rewrapped as LinearLayout.LayoutParams, which copies the margins from the
        // source.
        bottomParams.setMargins(0, DisplayUtil.dpToPx(-76.0F), 0, 0);
        giftAnimationManager.bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(bottomParams));
        giftAnimationManager.secondNormalItem.playAnimation(giftAnimationManager.bottomContainer, scope);
        giftAnimationManager.secondNormalItem.largeParticleView = giftFullParticleBottom;
        giftAnimationManager.centerContainer = (ViewGroup) giftMessageGroup.findViewById(R.id.gift_message_item_large);
        giftAnimationManager.animatedItem.playAnimation(giftAnimationManager.centerContainer, scope);
        // The animated slot reuses the top particle view rather than having its own.
        giftAnimationManager.animatedItem.largeParticleView = giftFullParticleTop;
        giftAnimationManager.leftContainer = (ViewGroup) giftMessageGroupFull.findViewById(R.id.gift_message_item_full);
        giftAnimationManager.bigItem.playAnimation(giftAnimationManager.leftContainer, scope);
        giftAnimationManager.rightContainer = (ViewGroup) giftMessageGroupFull.findViewById(R.id.gift_message_item_card);
        giftAnimationManager.cardItem.playAnimation(giftAnimationManager.rightContainer, scope);

        // Shutting down any earlier executor keeps at most one ticker running per view.
        if (giftAnimationManager.scheduler != null) {
            giftAnimationManager.scheduler.shutdown();
        }
        giftAnimationManager.scheduler = Executors.newSingleThreadScheduledExecutor();
        // The manager's run method fires immediately and then every 500 ms on the executor's own
        // thread, not on the main thread.
        giftAnimationManager.scheduler.scheduleAtFixedRate(giftAnimationManager, 0, 500, TimeUnit.MILLISECONDS);

        entranceEffectPlayManager.bindView(entranceMessageGroup);
        entranceEffectPlayManager.setClickListener(this);

        // The "new" button scrolls to the bottom, hides itself and reports the click. The null
        // check covers a click that arrives after unbind.
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollIfPossible();
                if (newButton != null)
                    newButton.setVisibility(View.INVISIBLE);
                if (chatEventManager != null) {
                    chatEventManager.onClickNewButtonEvent();
                }
            }
        });
        // Only a fresh job is created here; the container is cleared and the job cancelled again
        // in onDestroyView.
        flyingMessageManager.flyingContainer = (FrameLayout) rootView.findViewById(R.id.flying_message_layout);
        if (flyingMessageManager.job != null) {
            flyingMessageManager.job.cancel((java.util.concurrent.CancellationException) null);
        }
        flyingMessageManager.job = SupervisorKt.SupervisorJob(null);

        return rootView;
    }

    // region - FlyingMessageManager
    protected final FlyingMessageManager flyingMessageManager = new FlyingMessageManager();

    /**
     * Cancels every flying message; onDestroy does the same.
     */
    public void clearFlyingMessage() {
        flyingMessageManager.cancelAll();
    }
    // endregion

    public void initRecyclerView() {
        // Starts from idle, because a recreated view gets a new RecyclerView with no scroll in
        // progress.
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        // A weak reference lets the adapter reach the error view without keeping it alive after
        // the view is destroyed.
        chatAdapter.setIndicatorView(new WeakReference<>(errorView));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        layoutManager.setItemPrefetchEnabled(true);
        // Stacking from the end keeps a short log pinned to the bottom, as a chat needs.
        layoutManager.setStackFromEnd(true);

        // Removing animations keeps rapid batches of inserts from animating each row.
        chatRecyclerView.setAnimation(null);
        chatRecyclerView.setItemAnimator(null);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setAdapter(chatAdapter);
        // The same listener instance is removed in onDestroyView, so it must stay in one field.
        chatRecyclerView.addOnScrollListener(scrollListener);
        chatRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        chatRecyclerView.setOnOutsideClickListener(new OutsideClickHandlingRecyclerView.OnOutsideClickListener() {
            @Override
            public void onOutsideClick() {
                // A tap outside any row is broadcast on the default EventBus instead of being
                // handled here.
                EventBus.getDefault().post(new OutsideClickEvent());
            }
        });

        scroller = new SimpleScrollToBottom.SimpleScrollToBottomOperator(chatRecyclerView);

        // The hidable area is drawn through a software layer whose paint carries an 11 dp normal
        // blur mask filter; the paint is applied when the layer is composited.
        Paint myPaint = new Paint();
        myPaint.setMaskFilter(new BlurMaskFilter(DisplayUtil.dpToPx(11), BlurMaskFilter.Blur.NORMAL));
        hidableChatArea.setLayerType(View.LAYER_TYPE_SOFTWARE, myPaint);
    }

    /**
     * Runs once per fragment, before any view exists. It creates the Handler that every posted
     * method needs and registers the block-list listener, which onDestroy removes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        giftManager = LineCastApp.getGiftManager();

        chatAdapter.setItemClickListener(this);

        ViewerBlockListManager.getInstance().addListener(this);

        // A weak reference lets the app-wide gift manager reach this animation manager without
        // keeping the fragment alive.
        LineCastApp.getGiftManager().animationManagerRef = new WeakReference<>(giftAnimationManager);

        // A flying-message click needs a FlyingMessageItem tag carrying message data. The message
        // is wrapped in a MESSAGE payload, and the item's stored priority is passed on instead of
        // a recomputed ranking.
        flyingMessageManager.onItemClickListener = new View.OnClickListener() {
            @SuppressWarnings("deprecation") @Override
            public void onClick(View v) {
                Object object = v.getTag();
                if (object == null || !(object instanceof FlyingMessageManager.FlyingMessageItem)) {
                    return;
                }
                FlyingMessageManager.FlyingMessageItem item = (FlyingMessageManager.FlyingMessageItem) object;
                if (item.messageData != null) {
                    onClickFlyingMessage(new Payload<>(PayloadType.MESSAGE, item.messageData), item.priority);
                }
            }
        };
    }

    /**
     * Tears down in the reverse order of onCreateView. Listeners and the adapter are detached
     * first, then the gift job is cancelled, the manager unbound and reset, and its scheduler
     * stopped. Flying and entrance managers are released, and the fragment's own views are unbound
     * last, before super.
     */
    @Override
    public void onDestroyView() {
        chatRecyclerView.removeOnScrollListener(scrollListener);
        // The adapter outlives the view, so it is detached to stop the old RecyclerView from
        // holding it.
        chatRecyclerView.setAdapter(null);

        giftAnimationManager.setClickListener(null);
        if (giftAnimationManager.job != null) {
            giftAnimationManager.job.cancel((java.util.concurrent.CancellationException) null);
        }
        giftAnimationManager.job = null;
        ButterKnife.unbind(giftAnimationManager);
        giftAnimationManager.reset();
        giftAnimationManager.shutdownScheduler();

        entranceEffectPlayManager.setClickListener(null);
        entranceEffectPlayManager.release();
        flyingMessageManager.flyingContainer = null;
        if (flyingMessageManager.job != null) {
            flyingMessageManager.job.cancel((java.util.concurrent.CancellationException) null);
        }
        flyingMessageManager.job = null;
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    /**
     * Undoes the registrations made in onCreate and drops the event handler, so later callbacks
     * find it null and do nothing.
     */
    @Override
    public void onDestroy() {
        chatAdapter.setItemClickListener(null);
        ViewerBlockListManager.getInstance().removeListener(this);
        chatEventManager = null;
        flyingMessageManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    public void setChatEventManager(ChatEventHandler chatEventManager) {
        this.chatEventManager = chatEventManager;
    }

    public ChatEventHandler getChatEventManager() {
        return chatEventManager;
    }

    public ChatMessageAdapter getChatAdapter() {
        return chatAdapter;
    }

    /**
     * Routes the same download base path to the gift, flying and entrance managers; a null play
     * info changes nothing.
     */
    public void setPlayInfoView(PlayInfoView playInfoView) {
        if (playInfoView == null) {
            return;
        }
        giftAnimationManager.setUserId(playInfoView.getDownloadBasePath());
        flyingMessageManager.downloadBasePath = playInfoView.getDownloadBasePath();
        entranceEffectPlayManager.setSourceId(playInfoView.getDownloadBasePath());
    }

    /**
     * Sets the same three targets as setPlayInfoView, so whichever runs last wins. A null or empty
     * path is ignored.
     */
    public void setProfileBasePath(String profileBasePath) {
        if (TextUtils.isEmpty(profileBasePath)) {
            return;
        }
        giftAnimationManager.setUserId(profileBasePath);
        flyingMessageManager.downloadBasePath = profileBasePath;
        entranceEffectPlayManager.setSourceId(profileBasePath);
    }

    protected boolean isNeedScroll() {
        return needScroll;
    }

    protected void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    protected GiftMessageAnimationManager getGiftAnimationManager() {
        return giftAnimationManager;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected ChatMessageAdapter getAdapter() {
        return chatAdapter;
    }

    /**
     * Empty default hooks that subclasses may override.
     */
    protected void showProgress() {

    }

    protected void hideProgress() {

    }

    /**
     * Posted to the main thread; by the time it runs the view may be unbound, hence the null
     * check. The compound drawables are cleared so only the denial text shows.
     */
    protected void showUnsuppportErrorView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorView != null) {
                    errorView.setText(R.string.player_chat_denied);
                    errorView.setCompoundDrawables(null, null, null, null);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Empties every group in place on the main thread, recomputes group offsets and refreshes the
     * whole list. isFirstLogs is set back to true so the next batch starts active logs again.
     */
    public void clearLog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GroupedList<ChatItem> items = chatAdapter.getItems();
                // Each group is treated as an ArrayList through raw casts, so clearing it empties
                // the adapter's own storage.
                for (Object section : (Iterable) items.getGroups()) {
                    ((ArrayList) section).clear();
                }
                items.updateOffsets();
                chatAdapter.notifyDataSetChanged();
                if (chatEventManager != null) {
                    chatEventManager.clearActiveLogs();
                }
                isFirstLogs = true;
            }
        });
    }

    /**
     * Called by onClickRetryButton; the flag asks the subclass to show progress while reloading.
     */
    public abstract void reload(boolean showProgress);

    /**
     * Posts an error row for the given retry type, unless the error section already holds one.
     * Bottom items are cleared first.
     */
    public void addErrorLog(@Nullable final ChatConnectionManager client, final ChatErrors.RetryType retryType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!FragmentUtils.isAlive(BaseChatFragment.this)) {
                    return;
                }

                // Read before the list changes, because the insert itself may move the view off
                // the bottom.
                boolean need = scroller.shouldScroll();
                chatAdapter.clearBottomItems();
                // the error section holds at most one item
                if (chatAdapter.getItems().getGroups().get(2).size() == 0) {
                    // addToGroup returns the flat adapter position of the new row, which is what
                    // notifyItemInserted needs.
                    chatAdapter.notifyItemInserted(chatAdapter.getItems().addToGroup(2, new ChatItemDataError(retryType)));
                }

                if (need)
                    scrollIfPossible();
            }
        });
    }

    /**
     * Public entry point: posts the batch to the main thread and processes it with no parent bulk
     * payload, unless the fragment is no longer alive.
     */
    public void addLogs(@Nullable final ChatConnectionManager client, final List<Payload<?>> payloads) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!FragmentUtils.isAlive(BaseChatFragment.this)) {
                    return;
                }

                addLogs(client, payloads, null);
            }
        });
    }

    /**
     * Compared with the client's chat room id in addLogs and checked for emptiness when retrying.
     */
    public abstract String getStreamId();

    /**
     * Core router for one batch. A non-null bulkPayload marks a recursive call for the children of
     * a BULK payload; those rows are added in bulk mode, and animations, flying messages, gift
     * callbacks and the "new" button are skipped.
     */
    private void addLogs(@Nullable ChatConnectionManager client, final List<Payload<?>> payloads, Payload bulkPayload) {
        // Captured before any row is added, since the added rows change whether the list sits at
        // the bottom.
        boolean need = scroller.shouldScroll();
        boolean addBulkMessage = (bulkPayload != null);

        String sid = getStreamId();
        // payloads from a chat room other than the current stream do not count as active events
        boolean ignoreActiveEvent = !TextUtils.isEmpty(sid) && client != null && !sid.equals(client.chatRoomId);
        boolean added = false;
        for (Payload payload : payloads) {
            // Payloads that are null or have no type are skipped before any other step, including
            // setExternalProperties.
            if (payload == null || payload.getType() == null) {
                continue;
            }

            // Bulk children take the bulk's PStream flag. When that flag is explicitly false, only
            // types in pkOpponentPayloadWhiteSet pass; a null flag lets every type through. For
            // example, a VIPUserList child of such a bulk is dropped.
            if (addBulkMessage) {
                payload.setPStreamPayload(bulkPayload.isPStreamPayload());
                if (bulkPayload.isPStreamPayload() != null
                        && !bulkPayload.isPStreamPayload()
                        && !pkOpponentPayloadWhiteSet.contains(payload.getType())) {
                    continue;
                }
            }

            // Runs for every surviving payload before the switch, so subclass-set properties are
            // present when the row is created.
            setExternalProperties(client, payload);

            // Types with no case below add nothing and leave added unchanged.
            switch (payload.getType()) {
                case MESSAGE: {
                    MessageData data = (MessageData) payload.getData();
                    if (showPayloadIfDisplayable(payload, addBulkMessage, ignoreActiveEvent)) {
                        added = true;
                    }
                    // A flying message starts only for a live, non-bulk payload that is both
                    // flagged to play and flagged as flying, and only from the current room. It is
                    // queued at the tail and showNext is asked to run it.
                    if (!addBulkMessage && data.isPlayFlyingMessage() && data.isFlyingMessage() && !ignoreActiveEvent) {
                        FlyingMessageManager.FlyingMessageItem item = new FlyingMessageManager.FlyingMessageItem(data, data.getSender(), data.getMessage(), getPayloadRanking(payload));
                        flyingMessageManager.queue.addLast(item);
                        flyingMessageManager.showNext();
                    }
                    break;
                }
                case GIFT_MESSAGE:
                case premiumGiftMessage: {
                    // Assets are downloaded unless every listed cache file exists. needDownload
                    // stays true when the gift is unknown, has no APNG cache or has an empty file
                    // map. For example, files {0: present, 1: missing} still trigger a download;
                    // null entries are skipped.
                    GiftDataBase data = (GiftDataBase) payload.getData();

                    GiftViewBase gift = giftManager.loadGift(getContext(), data.getItemId());
                    boolean needDownload = true;
                    if (gift != null && gift.getGiftApng() != null) {
                        GiftCache cache = gift.getGiftApng();
                        if (!cache.files.isEmpty()) {
                            needDownload = false;
                            for (Integer i : cache.files.keySet()) {
                                File f = cache.files.get(i);
                                if (f != null && !f.exists()) {
                                    needDownload = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (needDownload) {
                        GiftViewBase giftViewBase = giftManager.getGiftView(data.getItemId());
                        giftManager.downloadAssets(giftViewBase);
                    }

                    // The row and animation steps depend only on displayability; the download
                    // above happens even for gifts that are then filtered out.
                    if (showPayloadIfDisplayable(payload, addBulkMessage, ignoreActiveEvent)) {
                        if (!addBulkMessage && data.isPlay()) {
                            // A gift that cannot animate also gets an UNSUPPORTED_MESSAGE row for
                            // the same sender, which itself goes through the display checks.
                            if (!GiftMessageAnimationManager.isSupportedGift(data)) {
                                final UnSupportedMessageData unSupportedMessageData = new UnSupportedMessageData(data.getSender(), "", "", null);
                                final Payload<UnSupportedMessageData> unSupportedMessagePayload = new Payload<>(PayloadType.UNSUPPORTED_MESSAGE, unSupportedMessageData);
                                showPayloadIfDisplayable(unSupportedMessagePayload, addBulkMessage, ignoreActiveEvent);
                            }
                            // Routing by image type: "ANI" gifts first try the animated slot, and
                            // "NOR" gifts try the first and then the second normal slot. Any other
                            // type, or a slot that rejects the combo, falls through to the pending
                            // queue. An unknown gift view only asks the revision updater to load
                            // it, and nothing is queued.
                            if (!ignoreActiveEvent) {
                                GiftDataBase giftData = (GiftDataBase) payload.getData();
                                GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(giftData.getItemId());
                                if (giftView == null) {
                                    GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.ensureGiftLoaded(giftData.getItemId());
                                } else if ((!giftView.getImageType().equalsIgnoreCase("ANI")
                                        || !giftAnimationManager.animatedItem.tryQueueCombo(payload))
                                        && (!giftView.getImageType().equalsIgnoreCase("NOR")
                                        || !giftAnimationManager.firstNormalItem.tryQueueCombo(payload)
                                        && !giftAnimationManager.secondNormalItem.tryQueueCombo(payload))) {
                                    // join the latest combo of the same sender and gift, or start a new one
                                    ListIterator<LinkedList<Payload<GiftDataBase>>> iterator = giftAnimationManager.pendingQueue.listIterator(giftAnimationManager.pendingQueue.size());
                                    boolean queued = false;
                                    // Scans from the newest combo backwards. A payload joins the
                                    // first combo with the same sender hashed id and item id,
                                    // compared without case, whose last count is lower. For
                                    // example, last 3 and new 5 joins; new 2 keeps scanning older
                                    // combos and may start a new one.
                                    while (iterator.hasPrevious()) {
                                        LinkedList<Payload<GiftDataBase>> combo = iterator.previous();
                                        GiftDataBase first = combo.getFirst().getData();
                                        GiftDataBase last = combo.getLast().getData();
                                        if (first.getSender().getHashedId().equalsIgnoreCase(giftData.getSender().getHashedId())
                                                && first.getItemId().equalsIgnoreCase(giftData.getItemId())
                                                && last.getComboCount() < giftData.getComboCount()) {
                                            combo.add(payload);
                                            queued = true;
                                            break;
                                        }
                                    }
                                    if (!queued) {
                                        LinkedList<Payload<GiftDataBase>> combo = new LinkedList<>();
                                        combo.add(payload);
                                        giftAnimationManager.pendingQueue.add(combo);
                                    }
                                }
                            }
                        }
                        // Set even when showPayloadIfDisplayable skipped the row because the gift
                        // view was unknown, since that method still reports true.
                        added = true;
                    }
                    // Fires for every live, same-room gift, whether or not a row was shown.
                    if (!addBulkMessage && !ignoreActiveEvent && chatEventManager != null) {
                        chatEventManager.onGiftReceived(data);
                    }
                    break;
                }
                case OWNER_MESSAGE:
                    // Owner messages are checked only against the block list. They skip
                    // isDisplayable and active-event tracking and are added even when no event
                    // handler is set.
                    if (!ViewerBlockListManager.getInstance().isBlocked(((OwnerMessageData) payload.getData()).getSender().getHashedId())) {
                        chatAdapter.addItem(new ChatItemDataPayload(payload), addBulkMessage);
                        added = true;
                    }
                    break;
                case streamerRankingEventResult:
                    // Always added; the handler is told only for live payloads, not for bulk
                    // replays.
                    chatAdapter.addItem(new ChatItemDataPayload(payload), addBulkMessage);
                    added = true;
                    if (!addBulkMessage && chatEventManager != null) {
                        chatEventManager.onStreamerRankingEventResultEvent(payload);
                    }
                    break;
                case closePoll:
                case WARNING:
                case pledgeInformation:
                case applyPKGameItem:
                case pkClientInformation:
                case assignStreamAdminBroadcast:
                case removeStreamAdmin:
                case streamAdminBlockUser:
                case streamAdminUnBlockUser:
                case voiceEffect:
                case FollowGuideChat:
                case GuestCallGuideChat:
                case GiftGuideChat:
                case PkGuideChat:
                case kickoutMultiAudio:
                case changeMultiAudioSlotMode:
                case changeMultiAudioTalkType:
                case createDebatePoll:
                case closeDebatePoll:
                case changeBestSpeaker:
                    // These system types are added unconditionally: no block-list check, no
                    // isDisplayable rule and no active event.
                    chatAdapter.addItem(new ChatItemDataPayload(payload), addBulkMessage);
                    added = true;
                    break;
                case LOVE:
                case FOLLOW_START:
                case SOCIAL_SHARE:
                case SCREEN_CAPTURE:
                case UNSUPPORTED_MESSAGE:
                case startGuestStream:
                case endGuestStream:
                    // These types go through the full block, handler and isDisplayable checks.
                    if (showPayloadIfDisplayable(payload, addBulkMessage, ignoreActiveEvent)) {
                        added = true;
                    }
                    break;
                case entrance:
                    EntranceEffectData data = (EntranceEffectData) payload.getData();
                    Logger.info("entrance message receive");
                    if (showPayloadIfDisplayable(payload, addBulkMessage, ignoreActiveEvent)) {
                        if (data != null) {
                            // A sender with an entrance view model gets a queued effect only when
                            // the payload is live, not past and from this room. A sender without
                            // one gets an UNSUPPORTED_MESSAGE row instead when live and not past,
                            // whatever the room.
                            if (UserExtensionKt.getEntranceViewModel(data.getSender()) != null) {
                                if (!addBulkMessage && !payload.isPastPayload() && !ignoreActiveEvent) {
                                    entranceEffectPlayManager.enqueue(payload);
                                }
                            } else if (!addBulkMessage && !payload.isPastPayload()) {
                                final UnSupportedMessageData unSupportedMessageData = new UnSupportedMessageData(data.getSender(), "", "", null);
                                final Payload<UnSupportedMessageData> unSupportedMessagePayload = new Payload<>(PayloadType.UNSUPPORTED_MESSAGE, unSupportedMessageData);
                                showPayloadIfDisplayable(unSupportedMessagePayload, addBulkMessage, ignoreActiveEvent);
                            }
                        }
                        added = true;
                    }
                    break;
                case topOneActiveUser:
                    if (showPayloadIfDisplayable(payload, addBulkMessage, ignoreActiveEvent)) {
                        added = true;
                    }
                    break;
                case BULK:
                    BulkData bulk = (BulkData) payload.getData();
                    // Recurses with this bulk as the parent. The inner call does its own scroll
                    // and sets isFirstLogs to false, so startActiveLogs runs at most once for the
                    // outer batch. BULK is in the whitelist, so nested bulks also pass the filter.
                    addLogs(client, bulk.getPayloads(), payload);
                    added = true;
                    break;
                // VIP payloads produce no row; they are only forwarded for the current room.
                case VIPUserActivity:
                    if (!ignoreActiveEvent && chatEventManager != null) {
                        chatEventManager.onVIPUserActivity((VIPUserActivityData) payload.getData());
                    }
                    break;
                case VIPUserList:
                    if (!ignoreActiveEvent && chatEventManager != null) {
                        chatEventManager.onVIPUserList((VIPUserListData) payload.getData());
                    }
                    break;
            }

        }

        // Scrolls if the list was at the bottom before the batch. The new Handler uses this
        // thread's looper, the main one here, so the scroll runs as a later message after this
        // batch finishes.
        if (need) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollIfPossible();
                }
            });
        } else {
            // The "new" button appears only for top-level batches that reported an added item
            // while the user was scrolled up.
            if (!addBulkMessage) {
               if (added) {
                   showNewButton();
               }
            }
        }
        // Active logs start on the first batch after creation or clearLog. isFirstLogs is cleared
        // even when no handler is set, so a handler attached later does not start them.
        if (isFirstLogs && chatEventManager != null) {
            chatEventManager.startActiveLogs();
        }
        isFirstLogs = false;
    }

    /**
     * Raw set of payload types that may pass when a bulk's PStream flag is false; subclasses can
     * read or replace it.
     */
    protected Set pkOpponentPayloadWhiteSet;

    {
        // The instance initializer fills the set with these 11 types for every new fragment,
        // before any constructor body.
        PayloadType[] payloadTypes = {
                PayloadType.MESSAGE,
                PayloadType.OWNER_MESSAGE,
                PayloadType.GIFT_MESSAGE,
                PayloadType.premiumGiftMessage,
                PayloadType.SCREEN_CAPTURE,
                PayloadType.FOLLOW_START,
                PayloadType.LOVE,
                PayloadType.startGuestStream,
                PayloadType.endGuestStream,
                PayloadType.entrance,
                PayloadType.BULK};

        Set<PayloadType> payloadWhiteSet = new HashSet<>(15);
        Collections.addAll(payloadWhiteSet, payloadTypes);
        pkOpponentPayloadWhiteSet = payloadWhiteSet;
    }

    /**
     * Called once per routed payload, after the bulk filter and before dispatch; client may be
     * null.
     */
    protected abstract void setExternalProperties(@Nullable ChatConnectionManager client, Payload payload);

    @SuppressWarnings("ConstantConditions")
    private boolean showPayloadIfDisplayable(Payload payload, boolean isBulkMessage, boolean ignoreActiveEvent) {
        User sender = PayloadExtensionKt.getUser(payload);

        if (chatEventManager != null && (sender == null || !ViewerBlockListManager.getInstance().isBlocked(sender.getHashedId()))) {
            if (isDisplayable(payload)) {
                if (payload.getData() instanceof GiftDataBase) {
                    GiftDataBase data = (GiftDataBase) payload.getData();
                    GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(data.getItemId());
                    if (giftView != null) {
                        chatAdapter.addItem(new ChatItemDataPayload(payload), isBulkMessage);
                    }
                } else {
                    chatAdapter.addItem(new ChatItemDataPayload(payload), isBulkMessage);
                }
                if (sender != null && !ignoreActiveEvent) {
                    chatEventManager.addActiveEvent(sender);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Walks adapter items from last to first and returns the sent time of the newest payload item
     * that has one, or 0 when none does.
     */
    private long lastSentAt() {
        for (int i = chatAdapter.getItemCount() - 1; i >= 0; i--) {
            ChatItem item = chatAdapter.getItems().getItem(i);
            if (item instanceof ChatItemDataPayload) {
                Long sentTime = PayloadExtensionKt.getSentTime(((ChatItemDataPayload) item).payload);
                if (sentTime != null) {
                    return sentTime.longValue();
                }
            }
        }
        return 0;
    }

    private boolean isMyself(User user) {
        return LineCastApp.isCurrentUser(user.getHashedId());
    }

    /**
     * Per-type display rules. The user's own messages show even when marked NG, and NG gifts never
     * show. Unsupported messages hide only when fallbackIgnore is TRUE. Polls need poll info with
     * an id above 0, and voice effects must be activated; every other data type is displayable.
     */
    private boolean isDisplayable(Payload payload) {
        if (payload.getData() instanceof MessageData) {
            MessageData data = (MessageData) payload.getData();
            return isMyself(data.getSender()) || !data.isNGMessage();
        }
        if (payload.getData() instanceof GiftDataBase) {
            GiftDataBase data = (GiftDataBase) payload.getData();
            return !data.isNGGift();
        }
        if (payload.getData() instanceof UnSupportedMessageData) {
            return payload.getFallbackIgnore() == null || !payload.getFallbackIgnore();
        }
        if (payload.getData() instanceof PollData) {
            PollData data = (PollData) payload.getData();
            PollInfoView pollInfoView = data.getPollInfo();
            return pollInfoView != null && pollInfoView.getPollId() > 0L;
        }
        if (payload.getData() instanceof VoiceEffectData) {
            VoiceEffectData data = (VoiceEffectData) payload.getData();
            return data.isActivated();
        }
        return true;
    }

    /**
     * Does nothing on an empty adapter or an unbound list. The position falls back from the last
     * completely visible item to the last visible one.
     */
    protected void scrollIfPossible() {
        if (chatAdapter.getItemCount() == 0 || chatRecyclerView == null) {
            return;
        }

        LinearLayoutManager llm = (LinearLayoutManager) chatRecyclerView.getLayoutManager();
        int lastVisibleItemPosition = llm.findLastCompletelyVisibleItemPosition();
        if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        }

        // For example, a list 80 px tall is not scrolled. needScroll is set so a later caller can
        // retry once the list is laid out.
        if (lastVisibleItemPosition == RecyclerView.NO_POSITION || chatRecyclerView.getHeight() <= AUTO_SCROLL_PIXEL_RANGE) {
            Logger.info("Not scrolled");
            needScroll = true;
            return;
        }
        scroller.start();

        // needScroll is cleared only while the keyboard area has zero height; with the keyboard
        // shown it keeps its value.
        if (keyboardArea.getHeight() == 0) {
            needScroll = false;
        }
    }

    /**
     * Shows the button only when needShowNewButton agrees; an unbound button is just logged.
     */
    private void showNewButton() {
        if (newButton == null) {
            Logger.warn(TAG, "showNewButton chatAdapter.getItemCount() == 0 || chatRecyclerView == null!!");
            return;
        }
        if (needShowNewButton()) {
            newButton.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * True only when the list has items, is visible and the scroller reports that it would not
	 * auto-scroll, meaning the user is away from the bottom.
	 */
	public boolean needShowNewButton() {
		if (chatAdapter.getItemCount() == 0 || chatRecyclerView == null) {
			Logger.warn(TAG, "needShowNewButton chatAdapter.getItemCount() == 0 || chatRecyclerView == null!!");
			return false;
		}
        if (chatRecyclerView.getVisibility() != View.VISIBLE) {
			Logger.debug(TAG, "needShowNewButton chatRecyclerView.getVisibility() != View.VISIBLE");
			return false;
		}
		return !scroller.shouldScroll();
	}

	/**
	 * Dragging stops any auto-scroll in progress. On settling to idle, a visible "new" button is
	 * hidden once the user is back where it is no longer needed.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            scrollState = newState;

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scroller.stop();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (newButton != null && newButton.getVisibility() == View.VISIBLE) {
                    if (!needShowNewButton()) {
                        newButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

	/**
	 * Called by the gift animation manager. Gifts carry no message text, so the report holds only
	 * the stream and program ids; the ranking comes from the adapter.
	 */
	@Override
	public void onClickAnimatedGiftMessage(Payload<GiftDataBase> payload) {
		if (chatEventManager == null) {
            return;
        }

		GiftDataBase data = payload.getData();

		ReportCommentContent comment = new ReportCommentContent(null, null, null, payload.getStreamId(), payload.getProgramId());
		BlockRequest request = new BlockRequest(data.getSender().getHashedId(), comment);

		chatEventManager.onClickGiftAnimation(data.getSender(), request, payload.getType(), getPayloadRanking(payload));
	}

    /**
     * Unlike the other handlers, this one uses the priority stored on the flying item instead of
     * getPayloadRanking.
     */
    private void onClickFlyingMessage(Payload<MessageData> payload, int priority) {
        if (chatEventManager == null) {
            return;
        }

        MessageData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(data.getMessage(), data.getKey(), data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getSender().getHashedId(), comment);

        chatEventManager.onClickFlyingMessage(data.getSender(), request, PayloadType.MESSAGE, priority);
    }

    /**
     * The report carries the message text, key and room id, so the handler can report the exact
     * comment.
     */
    private void onClickChatMessage(Payload<MessageData> payload) {
        if (chatEventManager == null) {
            return;
        }

        MessageData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(data.getMessage(), data.getKey(), data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getSender().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getSender(), request, PayloadType.MESSAGE, getPayloadRanking(payload));
    }

    /**
     * Builds the same report as a chat message but passes the payload's own type, so the handler
     * can tell a top-one row apart.
     */
    private void onClickTopOneMessage(Payload<MessageData> payload) {
        if (chatEventManager == null) {
            return;
        }

        MessageData data = payload.getData();
        ReportCommentContent comment = new ReportCommentContent(data.getMessage(), data.getKey(), data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getSender().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getSender(), request, payload.getType(), getPayloadRanking(payload));
    }

    /**
     * Ignores payloads with no data or no poll info before forwarding.
     */
    private void onClickClosePollMessage(Payload<PollData> payload) {
        if (chatEventManager == null) {
            return;
        }

        PollData data = payload.getData();
        if (data == null) {
            return;
        }

        if (data.getPollInfo() == null) {
            return;
        }

        if (chatEventManager != null) {
            chatEventManager.onClickClosePollMessage(payload);
        }
    }

    private void onClickPledgeMessage(Payload<PledgeMessageData> payload) {
        if (chatEventManager != null) {
            chatEventManager.onClickPledgeMessage(payload);
        }
    }

    private void onClickStreamerRankingEventResultMessage(Payload<StreamerRankingEventResultMessageData> payload) {
        if (chatEventManager != null) {
            chatEventManager.onClickStreamerRankingEventResultMessage(payload);
        }
    }

    /**
     * The report targets the appointed user, not whoever made the appointment.
     */
    private void onClickAssignStreamAdminBroadcastMessage(Payload<AdminAppointmentData> payload) {
        if (chatEventManager == null) {
            return;
        }

        AdminAppointmentData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, null, payload.getStreamId(),
                payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getUser(), request, payload.getType(), getPayloadRanking(payload));
    }

    private void onClickRemoveStreamAdminMessage(Payload<AdminAppointmentData> payload) {
        if (chatEventManager == null) {
            return;
        }

        AdminAppointmentData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, null, payload.getStreamId(),
                payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getUser(), request, payload.getType(), getPayloadRanking(payload));
    }

    /**
     * The report targets the blocked user named in the data.
     */
    private void onClickStreamAdminBlockUserMessage(Payload<AdminBlockInfoData> payload) {
        if (chatEventManager == null) {
            return;
        }

        AdminBlockInfoData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, null, payload.getStreamId(),
                payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getBlockedUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getBlockedUser(), request, payload.getType(), getPayloadRanking(payload));
    }

    /**
     * The report targets the unblocked user named in the data.
     */
    private void onClickStreamAdminUnBlockUserMessage(Payload<AdminUnblockInfoData> payload) {
        if (chatEventManager == null) {
            return;
        }

        AdminUnblockInfoData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, null, payload.getStreamId(),
                payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUnblockedUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getUnblockedUser(), request, payload.getType(), getPayloadRanking(payload));
    }

    private void onClickGiftMessage(Payload<GiftDataBase> payload) {
        if (chatEventManager == null) {
            return;
        }

        GiftDataBase data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, null, payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getSender().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getSender(), request, payload.getType(), getPayloadRanking(payload));
    }

    /**
     * Only the sender is passed on; no BlockRequest is built for the owner.
     */
    private void onClickCasterMessage(Payload<OwnerMessageData> payload) {
        if (chatEventManager != null) {
            chatEventManager.onClickCasterMessage(payload.getData().getSender());
        }
    }

    /**
     * Heart, follow, share and capture rows report the room id but no message text or key.
     */
    private void onClickHeartMessage(Payload<LoveData> payload) {
        if (chatEventManager == null) {
            return;
        }
        LoveData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getSender().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getSender(), request, PayloadType.LOVE, getPayloadRanking(payload));
    }

    private void onClickFollowMessage(Payload<FollowData> payload) {
        if (chatEventManager == null) {
            return;
        }
        FollowData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getUser(), request, PayloadType.FOLLOW_START, getPayloadRanking(payload));
    }

    private void onClickShareMessage(Payload<SocialShareData> payload) {
        if (chatEventManager == null) {
            return;
        }

        SocialShareData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getUser(), request, PayloadType.SOCIAL_SHARE, getPayloadRanking(payload));
    }

    private void onClickScreenShareMessage(Payload<ScreenCaptureData> payload) {
        if (chatEventManager == null) {
            return;
        }

        ScreenCaptureData data = payload.getData();

        ReportCommentContent comment = new ReportCommentContent(null, null, data.getRoomId(), payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), comment);

        chatEventManager.onClickChatMessage(data.getUser(), request, PayloadType.SCREEN_CAPTURE, getPayloadRanking(payload));
    }

    /**
     * Shared by entrance rows in the list and by clicks on the entrance overlay.
     */
    private void onClickEntranceEffectMessage(Payload<EntranceEffectData> payload) {
        if (chatEventManager == null) {
            return;
        }

        EntranceEffectData data = payload.getData();
        ReportCommentContent commentContent = new ReportCommentContent(null, null, null, payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getSender().getHashedId(), commentContent);

        chatEventManager.onClickChatMessage(data.getSender(), request, PayloadType.entrance, getPayloadRanking(payload));
    }

    private void onClickStartGuestCallMessage(Payload<StartGuestStreamData> payload) {
        if (chatEventManager == null) {
            return;
        }

        StartGuestStreamData data = payload.getData();
        ReportCommentContent commentContent = new ReportCommentContent(null, null, null, payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), commentContent);

        chatEventManager.onClickChatMessage(data.getUser(), request, PayloadType.startGuestStream, getPayloadRanking(payload));
    }

    private void onClickEndGuestCallMessage(Payload<EndGuestStreamData> payload) {
        if (chatEventManager == null) {
            return;
        }

        EndGuestStreamData data = payload.getData();
        ReportCommentContent commentContent = new ReportCommentContent(null, null, null, payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), commentContent);

        chatEventManager.onClickChatMessage(data.getUser(), request, PayloadType.endGuestStream, getPayloadRanking(payload));
    }

    /**
     * Returns early when the data has no user, and this check comes before the handler check.
     */
    private void onClickApplyPKGameItemMessage(Payload<ApplyPKGameItemData> payload) {
        ApplyPKGameItemData data = payload.getData();
        if (data.getUser() == null) {
            return;
        }

        if (chatEventManager == null) {
            return;
        }

        ReportCommentContent commentContent = new ReportCommentContent(null, null, null, payload.getStreamId(), payload.getProgramId());
        BlockRequest request = new BlockRequest(data.getUser().getHashedId(), commentContent);

        chatEventManager.onClickChatMessage(data.getUser(), request, PayloadType.applyPKGameItem, getPayloadRanking(payload));
    }

    private void onClickPKInfo(Payload payload) {
        if (chatEventManager == null) {
            return;
        }
        chatEventManager.onClickPKInfo(payload);
    }

    private void onClickCloseDebatePoll(Payload<CloseDebatePollData> payload) {
        if (chatEventManager == null) {
            return;
        }
        chatEventManager.onClickCloseDebatePoll(payload);
    }

    private void onClickChangeBestSpeaker(Payload<ChangeBestSpeakerData> payload) {
        if (chatEventManager == null) {
            return;
        }
        chatEventManager.onClickChangeBestSpeaker(payload);
    }

    /**
     * A null payload ranks 0; otherwise the adapter's ranking rule decides.
     */
    public int getPayloadRanking(Payload payload) {
        if (payload == null) {
            return 0;
        }

        return ChatMessageAdapter.rankingOf(payload);
    }

    /**
     * Dispatches on the payload type to the matching handler; types not listed are ignored. The
     * raw payload reaches the typed handlers unchecked, so each type's data must match the data
     * class its handler expects.
     */
    @Override
    public void onClickMessage(Payload payload) {
        Logger.debug(TAG, "onClickMessage:" + payload);

        PayloadType type = payload.getType();
        if (type == PayloadType.MESSAGE) {
            onClickChatMessage(payload);
            return;
        }

        if (type == PayloadType.GIFT_MESSAGE || type == PayloadType.premiumGiftMessage) {
            onClickGiftMessage(payload);
            return;
        }

        if (type == PayloadType.OWNER_MESSAGE) {
            onClickCasterMessage(payload);
            return;
        }

        if (type == PayloadType.LOVE) {
            onClickHeartMessage(payload);
            return;
        }

        if (type == PayloadType.FOLLOW_START) {
            onClickFollowMessage(payload);
            return;
        }

        if (type == PayloadType.SOCIAL_SHARE) {
            onClickShareMessage(payload);
            return;
        }

        if (type == PayloadType.SCREEN_CAPTURE) {
            onClickScreenShareMessage(payload);
            return;
        }

        if (type == PayloadType.topOneActiveUser) {
            onClickTopOneMessage(payload);
            return;
        }

        if (type == PayloadType.closePoll) {
            onClickClosePollMessage(payload);
            return;
        }

        if (type == PayloadType.pledgeInformation) {
            onClickPledgeMessage(payload);
            return;
        }

        if (type == PayloadType.streamerRankingEventResult) {
            onClickStreamerRankingEventResultMessage(payload);
            return;
        }

        if (type == PayloadType.assignStreamAdminBroadcast) {
            onClickAssignStreamAdminBroadcastMessage(payload);
            return;
        }

        if (type == PayloadType.removeStreamAdmin) {
            onClickRemoveStreamAdminMessage(payload);
            return;
        }

        if (type == PayloadType.streamAdminBlockUser) {
            onClickStreamAdminBlockUserMessage(payload);
            return;
        }

        if (type == PayloadType.streamAdminUnBlockUser) {
            onClickStreamAdminUnBlockUserMessage(payload);
            return;
        }

        if (type == PayloadType.entrance) {
            onClickEntranceEffectMessage(payload);
            return;
        }

        if (type == PayloadType.UNSUPPORTED_MESSAGE) {
            onClickUnsupportedMessage();
            return;
        }

        if (type == PayloadType.startGuestStream) {
            onClickStartGuestCallMessage(payload);
            return;
        }

        if (type == PayloadType.endGuestStream) {
            onClickEndGuestCallMessage(payload);
            return;
        }

        if (type == PayloadType.applyPKGameItem) {
            onClickApplyPKGameItemMessage(payload);
            return;
        }

        if (type == PayloadType.pkClientInformation) {
            onClickPKInfo(payload);
            return;
        }

        if (type == PayloadType.closeDebatePoll) {
            onClickCloseDebatePoll(payload);
            return;
        }

        if (type == PayloadType.changeBestSpeaker) {
            onClickChangeBestSpeaker(payload);
            return;
        }
    }

    /**
     * An unsupported row opens the store listing, with no BlockRequest or handler call.
     */
    private void onClickUnsupportedMessage() {
        PageNavigator.openPlayStoreListing(getContext());
    }

    protected void updateChatUrl() {

    }

    /**
     * RETRYABLE always reloads with progress. NOT_RETRYABLE reloads only when there is no stream
     * id; otherwise the chat URL is refreshed through the overridable hook.
     */
    @Override
    public void onClickRetryButton(ChatErrors.RetryType retryType) {
        switch (retryType) {
            case RETRYABLE:
                reload(true);
                break;
            case NOT_RETRYABLE:
                if (TextUtils.isEmpty(getStreamId())) {
                    reload(true);
                } else {
                    updateChatUrl();
                }
                break;
        }
    }

    @Override
    public void onClickEntranceItem(Payload<EntranceEffectData> payload) {
        onClickEntranceEffectMessage(payload);
    }

    /**
     * Drops pending gift combos whose first payload came from the blocked user, then removes that
     * user's rows and refreshes the list. Matches are collected first and removed afterwards, so
     * the queue is not changed while it is iterated. Combos already in a slot are not touched.
     */
    @Override
    public void onCompletedBlock(String userId, ResultContainer result) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        ArrayList<LinkedList<Payload<GiftDataBase>>> blockedCombos = new ArrayList<>();
        for (LinkedList<Payload<GiftDataBase>> combo : giftAnimationManager.pendingQueue) {
            if (combo.get(0).getData().getSender().getHashedId().equals(userId)) {
                blockedCombos.add(combo);
            }
        }
        giftAnimationManager.pendingQueue.removeAll(blockedCombos);

        chatAdapter.getItems().removeIf((Function1) new ChatMessageAdapter.UserIdFilter(userId));
        chatAdapter.notifyDataSetChanged();
        scrollIfPossible();
    }

    @Override
    public void onCompletedUnBlock(String userId, ResultContainer result) {
        // do nothing
    }

    @Override
    public void onFailedBlock(Throwable error) {
        // do nothing
    }

    @Override
    public void onFailedUnBlock(Throwable error) {
        // do nothing
    }

    public View getHidableChatArea() {
        return hidableChatArea;
    }

    /**
     * Returns the list's on-screen rectangle in global coordinates, or null unless the list and
     * hidable area are visible and there is at least one item.
     */
    @Nullable
    public Rect getChatVisibleRect() {
        if (chatRecyclerView != null
                && chatRecyclerView.getVisibility() == View.VISIBLE
                && chatAdapter.getItemCount() > 0
                && hidableChatArea.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            chatRecyclerView.getGlobalVisibleRect(rect);
            return rect;
        }

        return null;
    }

    /**
     * Hit-tests global coordinates in order: the chat list, then entrance formats 2 to 5, then the
     * five gift slots, then the flying view; the first hit wins. One Rect is reused within each
     * group.
     */
    public boolean hasItemOnPosition(int x, int y) {
        Rect chatRect = getChatVisibleRect();
        if (chatRect != null && chatRect.contains(x, y)) {
            return true;
        }

        boolean onEntranceItem = false;
        if (!entranceEffectPlayManager.isUnbound()) {
            Rect rect = new Rect();
            onEntranceItem = EntranceEffectPlayManager.isTouchInsideItem(entranceEffectPlayManager.format2Item, entranceEffectPlayManager.format2Container, rect, x, y)
                    || EntranceEffectPlayManager.isTouchInsideItem(entranceEffectPlayManager.format3Item, entranceEffectPlayManager.format3Container, rect, x, y)
                    || EntranceEffectPlayManager.isTouchInsideItem(entranceEffectPlayManager.format4Item, entranceEffectPlayManager.format4Container, rect, x, y)
                    || EntranceEffectPlayManager.isTouchInsideItem(entranceEffectPlayManager.format5Item, entranceEffectPlayManager.format5Container, rect, x, y);
        }
        if (onEntranceItem) {
            return true;
        }

        boolean onGiftItem = false;
        if (!giftAnimationManager.isNotReady()) {
            Rect rect = new Rect();
            onGiftItem = GiftMessageAnimationManager.isPointInGiftView(giftAnimationManager.firstNormalItem, giftAnimationManager.topContainer, rect, x, y)
                    || GiftMessageAnimationManager.isPointInGiftView(giftAnimationManager.secondNormalItem, giftAnimationManager.bottomContainer, rect, x, y)
                    || GiftMessageAnimationManager.isPointInGiftView(giftAnimationManager.animatedItem, giftAnimationManager.centerContainer, rect, x, y)
                    || GiftMessageAnimationManager.isPointInGiftView(giftAnimationManager.bigItem, giftAnimationManager.leftContainer, rect, x, y)
                    || GiftMessageAnimationManager.isPointInGiftView(giftAnimationManager.cardItem, giftAnimationManager.rightContainer, rect, x, y);
        }
        if (onGiftItem) {
            return true;
        }

        Rect rect = new Rect();
        // When a flying view exists, its bounds decide the result; with none, the point hits
        // nothing.
        if (flyingMessageManager.flyingView != null) {
            flyingMessageManager.flyingView.getGlobalVisibleRect(rect);
            return rect.contains(x, y);
        }
        return false;
    }

    public boolean isShowingGuestCallStyleChat() {
        return isGuestCallUi;
    }

    /**
     * Acts only on a change between zero and a positive count. For example, 0 to 2 switches guest
     * layout on, while 2 to 3 does nothing. Padding is recomputed with isLandscape false, and rows
     * are rebound.
     */
    public void updateGuestAreaVisible(int gusetCount) {
        boolean isVisible = gusetCount > 0;
        if (isGuestCallUi == isVisible) {
            return;
        }
        isGuestCallUi = isVisible;
        updateChatSpace(isVisible, false);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * 채팅창의 여백을 화면 방향에 맞게 조절한다.
     * @param isLandscape
     */
    public void updateMarginViewWidth(boolean isLandscape) {
        // Reapplies the padding for the current guest state and the given orientation.
        updateChatSpace(isGuestCallUi, isLandscape);
    }

    // 채팅의 높이를 조정합니다.
    // 가장 최우선적인 경계는 Landscape Mode이다.
    // 이어서 Gift에 의한 조정이다.
    public void updateChatViewHeight(boolean isShowingKeyboard, boolean isLandscape, boolean isShowingGiftContainer) {
        // Returns when the container is unbound. Landscape decides first, with a smaller height
        // while the keyboard shows. In portrait only the gift container overrides the default, and
        // the keyboard flag is ignored.
        if (chatRecyclerViewContainer == null)
            return;
        int height = getDefaultChatViewHeight();

        if (isLandscape) {
            if (isShowingKeyboard) {
                height = (int) getResources().getDimension(R.dimen.chat_list_height_landscape_show_keyboard);
            } else {
                height = (int) getResources().getDimension(R.dimen.chat_list_height_landscape);
            }
        } else {
            if (isShowingGiftContainer) {
                height = (int) getResources().getDimension(R.dimen.gift_container_height);
            }
        }

        ViewGroup.LayoutParams params = chatRecyclerViewContainer.getLayoutParams();
        params.height = height;
        chatRecyclerViewContainer.setLayoutParams(params);
    }

    /**
     * Overridable default; dimension values are truncated to whole pixels by the int cast.
     */
    protected int getDefaultChatViewHeight() {
        return (int) getResources().getDimension(R.dimen.chat_list_height);
    }

    public void updateChatSpace(boolean isGuestCall, boolean isLandscape) {
        // chatRecyclerViewContainer가 ButterKnife이기 때문에 ButterKnife.unbind(..) 상태에선 사용하면 안됨..
        if (chatRecyclerViewContainer == null)
            return;

        Resources resources = chatRecyclerViewContainer.getResources();

        // Landscape margins override guest-call ones. In guest mode the right padding is the mini
        // player width plus its end margin plus 15 dp; for example, 100 px plus 10 px plus 30 px
        // gives 140 px where 15 dp is 30 px.
        int left = resources.getDimensionPixelSize(R.dimen.chat_area_margin_left);
        int right = resources.getDimensionPixelSize(R.dimen.chat_area_margin_right);

        if (isGuestCall) {
            left = 0;
            right = resources.getDimensionPixelSize(R.dimen.guestcall_miniplayer_chat_area_width)
                    + resources.getDimensionPixelSize(R.dimen.guestcall_miniplayer_margin_end)
                    + DisplayUtil.dpToPx(15);
        }

        if (isLandscape) {
            left = resources.getDimensionPixelSize(R.dimen.chat_area_margin_left_landscape);
            right = resources.getDimensionPixelSize(R.dimen.chat_area_margin_right_landscape);
        }

        chatRecyclerViewContainer.setPadding(left, 0, right, 0);
    }

    public View getCharListBottom() {
        return charListBottom;
    }

    public ViewGroup getEntranceMessageGroup() {
        return entranceMessageGroup;
    }

    public ViewGroup getFlyingLayout() {
        return flyingLayout;
    }
}
