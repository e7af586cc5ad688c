/*
 * Turns poll events from chat payloads and from polling into poll windows and a floating poll icon
 * for one live stream. Chat payloads are converted into PollInfoView and update the shared
 * currentPollId and pollInfo. In PLAYER mode that happens through a delayed PollRunnable, so
 * windows match the player's lag. In RECORDER mode it happens at once. The icon appears only while
 * the bits set through showPollIcon cover the role's iconConditionMask. All delayed work goes
 * through one main-looper handler, so reset() can cancel it in one call.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollOptionView;
import com.linecorp.linecast.apiclient.p7model.ServiceConfigView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.poll.windows.request.PollRequestManager;
import com.linecorp.linecast.ui.poll.windows.request.FetchPollInfoRun;
import com.linecorp.live.R;
import com.linecorp.videoplayer.ContentType;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Controls creating and showing the floating poll windows
 * and the poll icon.
 */
public final class PollWindowManager {

    /**
     * Log tag shared by the manager and by PollRunnable's error logs.
     */
    private static final String TAG = "PollWindowManager";

    /**
     * PollWindowFactory, for Category and WindowType mapping.
     */
    public final PollWindowFactory windowFactory;

    /**
     * Built with this manager. Its dialog is dismissed before any window is shown and on reset,
     * and an icon click schedules a FetchPollInfoRun on it.
     */
    protected final PollRequestManager pollQueue;

    /**
     * Host fragment, used for resources and its activity.
     */
    public final Fragment fragment;

    public PollBasicFragment pollFragment;

    /**
     * May be null. Every post in this code is guarded by a null check.
     */
    EventBus eventBus;

    /**
     * Id of the current poll; -1 until one is received, 0 once it is closed.
     */
    public long currentPollId = -1;

    // last poll id received from polling, used to skip duplicates
    private long lastReceivedPollId = 0;

    /**
     * Latest converted poll. onPollDataReceived, the RECORDER branch of onChatPollPayload and
     * PollRunnable.run replace it, and after a close or delete payload without poll info it can be
     * null.
     */
    public PollInfoView pollInfo;

    /**
     * Window returned by the last successful showPollWindow. closeCurrentWindow and hideKeyboard
     * act on it.
     */
    public PollWindow currentWindow;

    /**
     * Icon window, kept apart from currentWindow so that closing a poll window leaves the icon
     * alone. It is set to null whenever the icon condition stops holding.
     */
    private PollWindow floatWindow;

    public String streamId;

    /**
     * Chooses the icon mask in the constructor and whether chat payloads are delayed in
     * onChatPollPayload.
     */
    public PollHostType mode;

    /**
     * Selects which configured delay getPayloadDelayTime uses. Any type other than HLS or RTMP
     * gives zero delay.
     */
    public ContentType contentType = ContentType.HLS;

    /**
     * Bound to the main looper, so delayed PollRunnables and icon posts run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Zero means not loaded yet. A missing config or a configured zero is therefore read again on
     * every call.
     */
    private long hlsDelayCache;

    private long rtmpDelayCache;

    /**
     * Offset between device and server clocks, used when mode is PollHostType.PLAYER.
     */

    public long timeDiff = 0;

    // action if user click on the menu of icon
    public Runnable iconRunnable;

    /**
     * When set and blocking, showPollWindow drops the request; nothing is retried later.
     */
    public PopupBlocker popupBlocker;

    /**
     * Condition bits added by showPollIcon and removed by closePollIcon.
     */
    protected int showConditionFlags;

    /**
     * Bits that must all be present in showConditionFlags before the icon is shown.
     */
    protected int iconConditionMask;

    // for displaying Poll Result
    protected boolean resultPending = false;

    /**
     * Poll runnables waiting for the payload delay, so that
     * the windows stay in sync with the player.
     *
     * Together with {@link PollRunnable#showResult}
     */
    public LinkedList<PollRunnable> pendingPolls = new LinkedList<>();

    /**
     * @param fragment host fragment, used for resources and its activity
     * @param mode Role of the current user (RECORDER or PLAYER)
     * @param streamId ID to specify live broadcast stream
     * @param eventBus bus used to post poll messages, may be null
     */
    public PollWindowManager(Fragment fragment, PollHostType mode, String streamId, EventBus eventBus) {
        this.fragment = fragment;
        this.streamId = streamId;
        this.mode = mode;
        this.eventBus = eventBus;
        this.pollQueue = new PollRequestManager(this);
        this.windowFactory = new PollWindowFactory();
        // RECORDER needs POLL_ACTIVE, INSIDE_LIVE and VIEW_AUTHORIZED, mask 0x07. PLAYER also
        // needs VIEW_READY, mask 0x0F.
        if (this.mode == PollHostType.RECORDER) {
            this.iconConditionMask = PollIconConditionFlags.POLL_ACTIVE
                    | PollIconConditionFlags.VIEW_AUTHORIZED | PollIconConditionFlags.INSIDE_LIVE;
        } else {
            this.iconConditionMask = PollIconConditionFlags.POLL_ACTIVE
                    | PollIconConditionFlags.INSIDE_LIVE | PollIconConditionFlags.VIEW_AUTHORIZED
                    | PollIconConditionFlags.VIEW_READY;
        }
    }

    public final EventBus getEventBus() {
        return this.eventBus;
    }

    public final void setPopupBlocker(PopupBlocker popupBlocker) {
        this.popupBlocker = popupBlocker;
    }

    /**
     * Resets only when both the old and the new id are non-empty and differ, so a first id set
     * over an empty one keeps pending work. Returns this so calls can be chained.
     */
    public final PollWindowManager updateStreamId(String streamId) {

        if ( !TextUtils.isEmpty(this.streamId)
                && !TextUtils.isEmpty(streamId)
                && !streamId.equals(this.streamId)) {
            reset();
        }

        this.streamId = streamId;

        Logger.debug(TAG, "updateStreamId streamId " + streamId);

        return this;
    }

    /**
     * 50,000 ms cap for payload delays. onPollingPollReceived applies the same bound as a literal.
     */
    private static final long MAX_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(50);

    /**
     * Reads the delay for the current content type from the on-air service config once and caches
     * it, then caps it. Example: HLS configured at 70,000 is cached as 70,000 and returned as
     * 50,000, while 8,000 is returned unchanged.
     */
    private long getPayloadDelayTime() {
        long delay = 0;
        if (contentType == ContentType.HLS) {
            if (hlsDelayCache == 0) {
                OnAirConfigView onAirConfigView = GlobalConfigManager.getInstance().revisionUpdator.onAirConfigRevisionUpdator.getData();
                if (onAirConfigView != null) {
                    ServiceConfigView serviceConfigView = onAirConfigView.getServiceConfigView();
                    if (serviceConfigView != null) {
                        delay = serviceConfigView.getHlsDelayMillis();
                    }
                }
                hlsDelayCache = delay;
            }

            Logger.debug(TAG, "getPayloadDelayTime hlsDelayTimeCache " + hlsDelayCache);

            delay = clampDelay(hlsDelayCache);
        } else if (contentType == ContentType.RTMP) {
            if (rtmpDelayCache == 0) {
                OnAirConfigView onAirConfigView = GlobalConfigManager.getInstance().revisionUpdator.onAirConfigRevisionUpdator.getData();
                if (onAirConfigView != null) {
                    ServiceConfigView serviceConfigView = onAirConfigView.getServiceConfigView();
                    if (serviceConfigView != null) {
                        delay = serviceConfigView.getRtmpDelayMillis();
                    }
                }
                rtmpDelayCache = delay;
            }

            Logger.debug(TAG, "getPayloadDelayTime rtmpDelayTimeCache " + rtmpDelayCache);

            delay = clampDelay(rtmpDelayCache);
        }
        // Zero for content types other than HLS and RTMP, so the PollRunnable posted with it runs
        // on the next loop.
        return delay;
    }

    /**
     * @param pollData it can be nullable.
     */
    public final void onPollDataReceived(PollData pollData) {

        if (pollData == null) {
            return;
        }

        // Conversion returns null when the payload carries no poll info; nothing changes in that
        // case.
        PollInfoView pollInfoView = convertPollData(pollData);

        if (pollInfoView == null) {
            return;
        }

        // Set before the type check, so an unsupported poll still replaces pollInfo.
        this.pollInfo = pollInfoView;

        // Check poll type.If not support, show user to upgrade client
        if (pollInfo != null && isTypeSupported(String.valueOf(pollInfo.getTemplateType()))) {
            // showPollWindow checks support again through isCurrentTypeSupported, which reads the
            // pollInfo just stored.
            showPollWindow(pollInfo.getTemplateType(), "RESULT");
        } else {
            if (fragment != null) {
                UiUtil.showCenterToast(fragment.getString(R.string.linelivede_generic_toast_pleaseupdate));
            }
        }
    }

    /**
     * Guards run in order: PARTICIPATE and RESULT need pollInfo's template type to be supported,
     * whatever pollCategory says; a blocking popupBlocker drops the call; then the request dialog
     * is dismissed and the factory builds the window.
     */
    public final void showPollWindow(String pollCategory, String pollWindowType) {

        // If poll window type is PARTICIPATE or RESULT,
        // then poll category should be supported for this method.
        // Keep all other window types showing as always
        if (pollWindowType.equals("PARTICIPATE")
                || pollWindowType.equals("RESULT")) {
            if (!isCurrentTypeSupported()) {
                Logger.debug(TAG, "show not support this type!!!");
                return;
            }
        }

        if (popupBlocker != null && popupBlocker.isBlocked()) {
            Logger.debug(TAG, "show poll popup is blocked!!!");
            return;
        }

        pollQueue.dismissDialog();
        PollWindow pollWindow = windowFactory.createPollWindow(pollCategory, pollWindowType);
        if (pollWindow != null) {
            // If the factory has no window for this category and type pair, currentWindow keeps
            // its previous value.
            currentWindow = pollWindow.show(this);
        }
    }

    /**
     * Close current display window
     */
    public final void closeCurrentWindow() {
        if (currentWindow != null && currentWindow.isShowing()) {
            currentWindow.close();
        }
    }

    /**
     * Single-bit values 0x01, 0x02, 0x04 and 0x08, so they can be combined with OR and tested
     * against a mask.
     */
    protected static final class PollIconConditionFlags {
        static final int POLL_ACTIVE = 0x01;

        static final int INSIDE_LIVE = 0x01 << 1;

        static final int VIEW_AUTHORIZED = 0x01 << 2;

        static final int VIEW_READY = 0x01 << 3;
    }

    /**
     * ORs the given bits in. If the mask is now covered, a window is built from the factory and
     * shown; otherwise a showing icon is only refreshed. Example: a PLAYER at 0x0E plus
     * POLL_ACTIVE reaches 0x0F, equal to the mask, and shows the icon.
     */
    public final void showPollIcon(int pollIconConditionFlags) {
        showConditionFlags |= pollIconConditionFlags;

        Logger.debug("dragon_poll_icon",
                String.format("showPollIcon flag 0x%x", pollIconConditionFlags));
        Logger.debug("dragon_poll_icon", String.format(
                "showPollIcon showPollIconConditionFlags 0x%x", showConditionFlags));
        Logger.debug("dragon_poll_icon", String.format(
                "showPollIcon showPollIconConditionFlagsMask 0x%x", iconConditionMask));

        if (isIconConditionMet()) {
            // Created once and then kept across icon windows.
            if (iconRunnable == null) {
                iconRunnable = new PollIconClickRunnable(this);
            }

            floatWindow = windowFactory.createPollWindow("COMMON", "FLOAT_VIEW");
            if (floatWindow != null) {
                floatWindow.show(this);
            }
        } else {
            if (floatWindow != null && floatWindow.isShowing()) {
                floatWindow.update();
            }
        }
    }

    /**
     * True only when every mask bit is set. Example: 0x0B & 0x0F = 0x0B, not 0x0F, so a PLAYER
     * without INSIDE_LIVE gets no icon.
     */
    private boolean isIconConditionMet() {
        return (showConditionFlags & iconConditionMask) == iconConditionMask;
    }

    /**
     * Clears the given bits. Losing any one mask bit fails the condition, for example 0x0F & ~0x01
     * = 0x0E, which closes the icon.
     */
    public final void closePollIcon(int pollIconConditionFlags) {
        showConditionFlags &= ~pollIconConditionFlags;

        Logger.debug("dragon_poll_icon",
                String.format("closePollIcon flag 0x%x", pollIconConditionFlags));

        Logger.debug("dragon_poll_icon", String.format(
                "closePollIcon showPollIconConditionFlags 0x%x", showConditionFlags));

        Logger.debug("dragon_poll_icon",
                String.format("closePollIcon showPollIconConditionFlagsMask 0x%x", iconConditionMask)
        );

        if (!isIconConditionMet()) {
            if (floatWindow != null && floatWindow.isShowing()) {
                floatWindow.close();
            }
            // Cleared even if the window was not showing, so the next call that meets the
            // condition builds a new one.
            floatWindow = null;
        } else {
            if (floatWindow != null && floatWindow.isShowing()) {
                floatWindow.update();
            }
        }

    }

    /**
     * Reset and abort all pending actions.
     */
    public final void reset() {
        // Callbacks are removed first so that a delayed PollRunnable or icon post cannot reopen a
        // window after the close below. Only POLL_ACTIVE is dropped, and currentPollId,
        // lastReceivedPollId and pollInfo keep their values.
        handler.removeCallbacksAndMessages(null);
        pendingPolls.clear();
        closeCurrentWindow();
        closePollIcon(PollIconConditionFlags.POLL_ACTIVE);
        pollQueue.dismissDialog();
    }

    public final void closeAllIcons() {
        // Clears every mask bit, so each must be added again through showPollIcon before the icon
        // can return.
        closePollIcon(iconConditionMask);
    }

    public final boolean hasSelectedOption() {
        // A negative selected index means no option is chosen.
        return pollInfo != null && pollInfo.getSelectedIndex() >= 0;
    }

    public final boolean isWindowShowing() {
        return currentWindow != null && currentWindow.isShowing();
    }

    /**
     * Copies the chat model into the API model. A null option list stays null rather than empty,
     * and each option keeps only its name and count.
     */
    private static PollInfoView convertPollData(PollData pollData) {

        if (pollData == null) {
            return null;
        }

        com.linecorp.linecast.p7chat.model.data.PollInfoView pollInfoViewP7 = pollData.getPollInfo();

        if (pollInfoViewP7 == null) {
            return null;
        }

        List<PollOptionView> pollOptionViews = null;
        List<com.linecorp.linecast.p7chat.model.data.PollOptionView> pollOptionViewList
                = pollInfoViewP7.getOptions();
        if (pollOptionViewList != null) {
            pollOptionViews = new ArrayList<>(pollOptionViewList.size());
            for (com.linecorp.linecast.p7chat.model.data.PollOptionView optionViewP7 : pollOptionViewList) {
                PollOptionView optionView = new PollOptionView(optionViewP7.getName(), optionViewP7.getCount());
                pollOptionViews.add(optionView);
            }
        }

        PollInfoView pollInfoView = new PollInfoView(pollInfoViewP7.getPollId(),
                pollInfoViewP7.getTemplateType(), pollInfoViewP7.getQuestion(),
                pollInfoViewP7.getSelectedIndex(), pollOptionViews, pollInfoViewP7.getCreatedTime());

        return  pollInfoView;
    }

    /**
     * Looks up the category of the stored poll's template type. It returns false when no poll is
     * stored.
     */
    final boolean isCurrentTypeSupported() {

        if (pollInfo == null) {
            return false;
        }

        if (windowFactory == null) {
            return false;
        }

        return windowFactory.hasCategory(pollInfo.getTemplateType());
    }

    /**
     * A null or empty type is reported as unsupported without asking the factory.
     */
    final boolean isTypeSupported(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (windowFactory == null) {
            return false;
        }

        return windowFactory.hasCategory(type);
    }

    /**
     * Accepts only createPoll, closePoll and deletePoll payloads with data and a positive poll id.
     * PLAYER mode replaces any queued runnable with a new delayed one, and RECORDER mode applies
     * the payload at once.
     */
    public final void onChatPollPayload(Payload payload, @Nullable Runnable runnable) {

        Logger.debug(TAG, "onReceivedPollFromChatMessage " + payload);

        if (payload == null) {
            return;
        }

        PayloadType type = payload.getType();
        if ( type != PayloadType.createPoll
                && type != PayloadType.closePoll && type != PayloadType.deletePoll) {
            return;
        }

        PollData pollData = (PollData)payload.getData();
        if (pollData == null) {
            Logger.debug(TAG, "onReceivedPollFromChatMessage pollData == null!!");
            return;
        }

        PollInfoView pollInfoView = convertPollData(pollData);

        // The id comes from the converted info when present, otherwise from the payload data, so
        // close and delete payloads without poll info still carry an id.
        long pollId = 0;
        if (pollInfoView != null) {
            pollId = pollInfoView.getPollId();
        } else {
            pollId = pollData.getPollId();
        }

        if (pollId <= 0) {
            Logger.debug(TAG, "onReceivedPollFromChatMessage pollId <= 0!!");
            return;
        }

        if (mode == PollHostType.PLAYER) {

            // pollInfoView may be null here. The closePoll and createPoll branches of run()
            // allow for that.
            PollRunnable pollRunnable = new PollRunnable(type, pollInfoView, this, runnable);
            // Every PollRunnable could show a new poll window or close
            // the existing one. Always put it in the pending queue
            // and wait for the delay time to execute it.
            // Drop previously scheduled runnables, from the handler and the queue alike, and
            // schedule only the newest one.
            for (PollRunnable pending : pendingPolls) {
                // Removing callbacks from the handler is needed as well as clearing the list,
                // because clearing the list alone would leave the old runnable posted.
                handler.removeCallbacks(pending);
            }
            pendingPolls.clear();
            pendingPolls.addLast(pollRunnable);
            // Example: HLS with 8,000 ms configured runs this payload eight seconds later.
            handler.postDelayed(pollRunnable, getPayloadDelayTime());
        } else {
            // The callback runs before the state below is updated, so it sees the previous
            // currentPollId and pollInfo.
            if (runnable != null) {
                runnable.run();
            }
            // Only createPoll leaves currentPollId at the new id; close and delete set it to 0.
            currentPollId = pollId;
            pollInfo = pollInfoView;
            if (type != PayloadType.createPoll) {
                currentPollId = 0;
            }
        }
    }

    /**
     * Handles poll ids from periodic polling. It only records the id and, when no chat runnable is
     * pending, posts the icon, delayed in PLAYER mode until the server creation time.
     */
    public final void onPollingPollReceived(long pollId, long createTime, long currentTime) {

        Logger.debug(TAG, String.format("onReceivedPollFromPolling pollId %d createTime %d currentTime %d",
                pollId, createTime, currentTime));

        // lastReceivedPollId starts at 0, so an initial id 0 is skipped. It is updated before the
        // later checks, so a repeat of an id is ignored even when those checks returned early.
        if (lastReceivedPollId == pollId) {
            Logger.debug(TAG, "onReceivedPollFromPolling same with lastReceivedPollId");
            return;
        }

        lastReceivedPollId = pollId;

        if (currentPollId == pollId) {
            Logger.debug(TAG, "onReceivedPollFromPolling same with currentPollId");
            return;
        }

        // Zero or negative ids are only recorded above; no icon is shown or closed.
        if (pollId > 0) {
            currentPollId = pollId;

            // A queued chat runnable will set the icon itself, so only currentPollId is updated
            // here.
            if (pendingPolls.size() > 0) {
                return;
            }

            Logger.debug(TAG, String.format("onReceivedPollFromPolling show float view pollId %d", pollId));

            long delayTime = 0;
            if (mode == PollHostType.PLAYER) {
                // Example: createTime 100,000, device time 95,000 and timeDiff 2,000 give a delay
                // of 3,000 ms. A poll already created gives a negative value, which is clamped to
                // 0.
                delayTime = createTime - (System.currentTimeMillis() + timeDiff);

                Logger.debug(TAG, String.format("onReceivedPollFromPolling show float timeDiff %d", timeDiff));
                Logger.debug(TAG, String.format("onReceivedPollFromPolling show float delayTime %d", delayTime));

                if (delayTime < 0) {
                    delayTime = 0;
                }

                if (delayTime > 50000) {
                    delayTime = 50000;
                }
            }

            // The manager's handler is used here, so reset() also cancels this icon post.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPollIcon(PollIconConditionFlags.POLL_ACTIVE);
                }
            }, delayTime);
        }
    }

    public final void hideKeyboard() {
        if (currentWindow != null) {
            currentWindow.hideKeyboard();
        }
    }

    /**
     * Both -1, before any poll, and 0, after a close, count as no current poll.
     */
    public final boolean hasCurrentPoll() {
        return currentPollId > 0;
    }

    // limits a payload delay to MAX_DELAY_MILLIS
    private static long clampDelay(long delay) {
        if (delay > MAX_DELAY_MILLIS) {
            return MAX_DELAY_MILLIS;
        }
        return delay;
    }

    /**
     * Event posted on the event bus. type holds one of the MessageType constants.
     */
    public static final class PollMessage {

        @SuppressWarnings("unused")
        public int type;

        @SuppressWarnings("unused")
        public static final class MessageType {
            public final static int POLL_MENU_SHOWN  = 1;
            // posted when the participate window is shown from the icon
            public final static int PARTICIPATE_WINDOW_SHOWN  = 2;
            public final static int GENERAL_POLL_SELECTED  = 3;
            public final static int LIKE_POLL_SELECTED  = 4;
            public final static int YES_NO_POLL_SELECTED  = 5;
            public final static int ANSWER_SUBMITTED  = 6;
            public final static int POLL_DIALOG_CREATED  = 7;
            public final static int POLL_DIALOG_DESTROYED  = 8;
            public final static int NINTH  = 9;
            public final static int TENTH = 10;

            private static final int[] VALUES = new int[]{POLL_MENU_SHOWN, PARTICIPATE_WINDOW_SHOWN, GENERAL_POLL_SELECTED, LIKE_POLL_SELECTED,
                    YES_NO_POLL_SELECTED, ANSWER_SUBMITTED, POLL_DIALOG_CREATED, POLL_DIALOG_DESTROYED, NINTH, TENTH};

            /**
             * Returns a copy so that callers cannot change VALUES.
             */
            public static int[] values() {
                return VALUES.clone();
            }

            protected MessageType() {
            }
        }

        public PollMessage(int type) {
            this.type = type;
        }
    }

    public interface PopupBlocker {
        boolean isBlocked();
    }

    /**
     * Delayed action for one chat payload in PLAYER mode. It drops itself from pendingPolls,
     * stores its poll as the manager's current poll, then opens, closes or removes windows by
     * payload type.
     */
    public static final class PollRunnable implements Runnable {

        private PayloadType payloadType;

        private PollInfoView pollInfo;

        /**
         * If true, PollResult Window will be shown.
         */
        public boolean showResult = true;

        private PollWindowManager manager;

        private Runnable callback;

        public PollRunnable(PayloadType payloadType, PollInfoView pollInfoView,
                            PollWindowManager pollWindowManager, Runnable callback) {
            this.pollInfo = pollInfoView;
            this.manager = pollWindowManager;
            this.payloadType = payloadType;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (manager == null) {
                Logger.error(TAG, "PollRunnable run pollWindowManager ERROR!!!");
                return;
            }

            // this runnable is no longer pending
            manager.pendingPolls.remove(this);
            if (payloadType != PayloadType.createPoll && payloadType != PayloadType.closePoll
                    && payloadType != PayloadType.deletePoll) {
                Logger.error(TAG, "PollRunnable run payloadType ERROR!!!");
                return;
            }

            Logger.debug(TAG, "PollRunnable run pollInfoView " + pollInfo);
            Logger.debug(TAG, "PollRunnable run pollWindowManager.pendingPollRunnable "
                    + manager.pendingPolls);

            // A close or delete without poll info leaves currentPollId at 0.
            manager.currentPollId = pollInfo != null ? pollInfo.getPollId() : 0;
            manager.pollInfo = pollInfo;

            switch (payloadType) {
                case createPoll:
                    // With null poll info the support check in showPollWindow fails, so no window
                    // opens, but the icon bit is still set.
                    manager.showPollWindow(pollInfo != null ? pollInfo.getTemplateType() : null, "PARTICIPATE");
                    manager.showPollIcon(PollIconConditionFlags.POLL_ACTIVE);
                    break;
                case closePoll:

                    // Goes ahead only when no other runnable was queued after this one removed
                    // itself.
                    if (manager.pendingPolls.size() == 0) {

                        if (callback != null && pollInfo != null && manager.isTypeSupported(pollInfo.getTemplateType())) {
                            callback.run();
                        }

                        // showResult defaults to true. resultPending is set before the RESULT
                        // window is requested.
                        if (showResult && pollInfo != null) {
                            manager.resultPending = true;
                            manager.showPollWindow(pollInfo.getTemplateType(), "RESULT");
                        }
                    }

                    manager.closePollIcon(PollIconConditionFlags.POLL_ACTIVE);
                    manager.currentPollId = 0;
                    // Clears the queue, so no runnable left in it can block polling results in
                    // onPollingPollReceived.
                    manager.pendingPolls.clear();
                    break;
                case deletePoll:
                    // Unlike closePoll, a delete closes the open window and shows no result.
                    manager.closePollIcon(PollIconConditionFlags.POLL_ACTIVE);
                    manager.closeCurrentWindow();
                    manager.currentPollId = 0;
                    manager.pendingPolls.clear();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Icon click action. A RECORDER with no current poll gets the poll menu, and anyone with a
     * poll gets its info fetched before PARTICIPATE is shown. A PLAYER with no poll gets nothing.
     */
    public static final class PollIconClickRunnable implements Runnable {
        PollWindowManager manager;

        public PollIconClickRunnable(PollWindowManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {

            if (manager == null) {
                return;
            }

            if (manager.mode == PollHostType.RECORDER && manager.currentPollId <= 0) {
                manager.showPollWindow("COMMON", "POLL_MENU");
                return;
            }

            if (manager.currentPollId > 0) {
                // The id is passed as a string. The completion runnable reads manager.pollInfo at
                // the time it runs.
                manager.pollQueue.scheduleRun(new FetchPollInfoRun(manager.pollQueue, String.valueOf(manager.currentPollId), new Runnable() {
                    @Override
                    public void run() {

                        if (manager.isCurrentTypeSupported()) {

                            manager.showPollWindow(manager.pollInfo.getTemplateType(),
                                    "PARTICIPATE");

                            if (manager.eventBus != null) {
                                manager.eventBus
                                        .post(new PollMessage(PollMessage.MessageType.PARTICIPATE_WINDOW_SHOWN));
                            }

                        } else {
                            // Unsupported template types show an update toast instead of a window.
                            if (manager.fragment != null) {
                                UiUtil.showToast(manager.fragment.getString(
                                        R.string.linelivede_generic_toast_pleaseupdate));
                            }
                        }
                    }
                }));
            }
        }
    }

}
