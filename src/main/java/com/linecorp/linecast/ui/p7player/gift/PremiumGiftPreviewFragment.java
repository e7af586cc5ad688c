package com.linecorp.linecast.ui.p7player.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.EquipItemView;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.gift.CardGiftMessageItem;
import com.linecorp.linecast.gift.GiftMessageItem;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.PremiumGiftData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.live.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public class PremiumGiftPreviewFragment extends P7BaseFragment {

    private static final String TAG = "PremiumGiftPreviewFragment";

    @Bind(R.id.gift_message_item_card) ViewGroup giftMessageItemCardViewGroup;

    private GiftMessageItem giftMessageItemCard;
    PremiumGiftView premiumGiftView;
    String message;
    Runnable endAction;
    private ActiveViewerManager activeUserListManager;
    String receiverName;

    private Job job;

    public PremiumGiftPreviewFragment() {
    }

    /**
     * Reuses the fragment already registered under TAG if there is one, so only one preview exists
     * per FragmentManager; a new fragment gets its fields before the add, and onCreateView starts
     * playback.
     */
    public static void showPreview(FragmentManager fm, int containerId, String receiverName, PremiumGiftView premiumGiftView, ActiveViewerManager activeUserListManager, String message, Runnable endAction) {
        Logger.log(TAG, "showPreview PremiumGiftView:" + premiumGiftView + " message:" + message);
        PremiumGiftPreviewFragment fragment = (PremiumGiftPreviewFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PremiumGiftPreviewFragment();
            fragment.premiumGiftView = premiumGiftView;
            fragment.message = message;
            fragment.activeUserListManager = activeUserListManager;
            fragment.endAction = endAction;
            fragment.receiverName = receiverName;
            // commitAllowingStateLoss lets the preview be added even after state is saved, at the
            // cost of the add being lost if the activity is restored.
            fm.beginTransaction()
                    .add(containerId, fragment, TAG)
                    .commitAllowingStateLoss();
        } else {
            fragment.premiumGiftView = premiumGiftView;
            fragment.message = message;
            fragment.activeUserListManager = activeUserListManager;
            fragment.endAction = endAction;
            fragment.receiverName = receiverName;
            // An existing fragment has its view already, so playback must be started here;
            // onCreateView will not run again.
            fragment.play();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_premium_preview, container, false);
        ButterKnife.bind(this, view);

        giftMessageItemCard = new CardGiftMessageItem(this::close);

        // Cancels any job left from an earlier view before a new one replaces it, so an old scope
        // cannot outlive this view.
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        job = SupervisorKt.SupervisorJob(null);
        // The card animation runs in this scope, and cancelling the job in onDestroyView stops it
        // with the view.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

        giftMessageItemCard.playAnimation(giftMessageItemCardViewGroup, scope);
        giftMessageItemCard.setActiveViewerManager(activeUserListManager);

        // Plays at once only when showPreview set data before the view existed; after close()
        // clears premiumGiftView a recreated view stays empty.
        if (premiumGiftView != null) {
            play();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the job and the card's work before unbinding, so no animation keeps touching the
        // view group after it is cleared.
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        job = null;
        giftMessageItemCard.cancelAll();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Plays nothing when the fragment is not active, so a preview set while detached is dropped,
     * not queued.
     */
    private void play() {
        if (!FragmentUtils.isFragmentActive(this)) {
            return;
        }
        Logger.log(TAG, "play()");

        LinkedList<Payload<GiftDataBase>> payloads = createData();
        giftMessageItemCard.playPayloads(payloads);
    }

    /**
     * Builds a single premium gift payload that looks like one sent by the signed-in user, so the
     * card shows it the way a received gift is shown.
     */
    private LinkedList<Payload<GiftDataBase>> createData() {
        User sender = new User();
        sender.setHashedId(LineCastApp.getSession().getUserId());
        sender.setDisplayName(LineCastApp.getSession().getUserName());
        sender.setProfileImagePath(LineCastApp.getSession().getProfileImageUrl());
        UserAppDataView profileAppDataView = (UserAppDataView) GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.getData();
        EquipItemView equip = profileAppDataView != null ? profileAppDataView.getEquipItem() : null;
        // The frame item goes into the sender's equip map only when the profile data holds a frame
        // id; otherwise the sender has no equip item.
        if ((equip != null) && (equip.getFrameItemId() != null)) {
            Map<String, Long> value = new HashMap<>();
            value.put(User.Companion.getFrameItemId(), equip.getFrameItemId());
            sender.setEquipItem(value);
        }
        User receiver = new User();
        // The old player's gift panel passes no receiver name; the receiver then keeps an empty one.
        if (receiverName != null) {
            receiver.setDisplayName(receiverName);
        }

        PremiumGiftData premiumGiftData = new PremiumGiftData();
        premiumGiftData.setItemId(premiumGiftView.getItemId());
        premiumGiftData.setMessage(message);
        premiumGiftData.setSender(sender);
        premiumGiftData.setReceiver(receiver);
        // The sent time is whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        premiumGiftData.setSentAt(System.currentTimeMillis() / 1000);

        Payload<GiftDataBase> premiumGiftDataBasePayload = new Payload<>(PayloadType.premiumGiftMessage, (GiftDataBase) premiumGiftData);

        final LinkedList<Payload<GiftDataBase>> payloadGroup = new LinkedList<>();
        payloadGroup.add(premiumGiftDataBasePayload);

        return payloadGroup;
    }

    @OnClick(R.id.button_skip)
    void onClickSkip() {
        Logger.log(TAG, "onClickSkip()");
        // Skip only clears the card; the close callback given to the card is what runs endAction
        // and clears the data.
        giftMessageItemCard.clearAll();
    }

    /**
     * Runs endAction at most once per preview, since it is set to null after running; nothing runs
     * when the fragment is not active.
     */
    private void close() {
        if (!FragmentUtils.isFragmentActive(this)) {
            return;
        }
        if (endAction != null) {
            endAction.run();
        }
        premiumGiftView = null;
        message = null;
        endAction = null;
    }
}
