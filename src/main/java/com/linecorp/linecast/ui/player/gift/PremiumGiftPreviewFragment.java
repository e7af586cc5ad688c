/*
 * Shows a preview of a premium gift card over the player and plays it once, with a skip button.
 * The card is built from the local user's profile and the chosen message. The static show method
 * either reuses an instance already attached under its tag and replays at once, or adds a new one
 * whose onCreateView starts playback. Playback goes through a CardGiftMessageItem bound to the
 * card container. Its clear callback runs the caller's onDismiss and wipes the gift state, so each
 * show call must supply fresh data.
 */
package com.linecorp.linecast.ui.player.gift;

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
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.gift.CardGiftMessageItem;
import com.linecorp.linecast.gift.GiftMessageItem;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.PremiumGiftData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PremiumGiftPreviewFragment extends BaseFragment
{
    /**
     * Values go straight into fields, not into arguments, so they hold only for this live
     * instance. A new fragment gets them before its view exists and plays from onCreateView; a
     * found one is updated and replayed at once. The commit allows state loss, so it still goes
     * through after the host has saved its state.
     */
    public static void show(FragmentManager fm, PremiumGiftView premiumGift, ActiveViewerManager gifter, String message, Runnable onDismiss)
    {
        AppLogger.log("PremiumGiftPreviewFragment", "showPreview PremiumGiftView:" + premiumGift + " message:" + message);
        PremiumGiftPreviewFragment fragment = (PremiumGiftPreviewFragment) fm.findFragmentByTag("PremiumGiftPreviewFragment");
        if (fragment == null)
        {
            fragment = new PremiumGiftPreviewFragment();
            fragment.premiumGift = premiumGift;
            fragment.message = message;
            fragment.messageData = gifter;
            fragment.onDismiss = onDismiss;
            fm.beginTransaction().add(R.id.premium_gift_preview_container, fragment, "PremiumGiftPreviewFragment").commitAllowingStateLoss();
        }
        else
        {
            fragment.premiumGift = premiumGift;
            fragment.message = message;
            fragment.messageData = gifter;
            fragment.onDismiss = onDismiss;
            ((PremiumGiftPreviewFragment) fragment).play2();
        }
    }

    @Bind(R.id.gift_message_item_card)
    ViewGroup giftMessageItemCardViewGroup;

    /**
     * Also acts as a flag: non-null means a preview is waiting to play when the view is created.
     */
    PremiumGiftView premiumGift;
    /**
     * Received as the gifter in show and only passed on to messageItem as its listener.
     */
    private ActiveViewerManager messageData;

    String message;
    Runnable onDismiss;

    private GiftMessageItem messageItem;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gift_premium_preview, container, false);
        ButterKnife.bind(this, view);

        // The item is rebuilt with every view, so it always targets the card container bound for
        // that view.
        messageItem = new CardGiftMessageItem(new CardGiftMessageItem.ClearListener()
        {
            @Override
            public void onClear()
            {
                // Ignores a clear that arrives after the fragment has gone, so onDismiss only runs
                // while the fragment is alive.
                if (!ComponentUtils.isFragmentAlive(PremiumGiftPreviewFragment.this))
                {
                    return;
                }
                if (onDismiss != null)
                {
                    onDismiss.run();
                }

                // Cleared after the callback, so a later clear does not run onDismiss twice and a
                // recreated view finds premiumGift null and plays nothing.
                premiumGift = null;
                message = null;
                onDismiss = null;
            }
        });
        messageItem.setContainer(giftMessageItemCardViewGroup);
        messageItem.setListener(messageData);

        if (premiumGift != null)
        {
            play2();
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Reset before unbind, while the card container field is still set.
        messageItem.reset();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void play2()
    {
        // Returns early when ComponentUtils reports the fragment not alive, so a replay from show
        // on such an instance plays nothing.
        if (!ComponentUtils.isFragmentAlive(this))
        {
            return;
        }

        AppLogger.log("PremiumGiftPreviewFragment", "play()");

        LinkedList<Payload<GiftDataBase>> payloads = buildPayloads();

        messageItem.play(payloads);
    }

    /**
     * Builds a single premiumGiftMessage payload as if the local user had sent it, so premiumGift
     * must be non-null here. The frame item goes into the sender's equip map only when both the
     * equipped item and its frame id exist; otherwise the sender gets no equip map.
     */
    private LinkedList<Payload<GiftDataBase>> buildPayloads()
    {
        User me = new User();
        me.setHashedId(LineCastApp.getSession().getUserId());
        me.setDisplayName(LineCastApp.getSession().getUserName());
        me.setProfileImagePath(LineCastApp.getSession().getProfileImageUrl());

        EquipItemView equipItem = GlobalConfigManager.getInstance().getEquipItem();
        if (equipItem != null && equipItem.getFrameItemId() != null)
        {
            Map<String, Long> map = new HashMap<>();
            map.put("frameItemId", equipItem.getFrameItemId());
            me.setEquipItem(map);
        }

        PremiumGiftData premiumGiftData = new PremiumGiftData();
        premiumGiftData.setItemId(premiumGift.getItemId());
        premiumGiftData.setMessage(message);
        premiumGiftData.setSender(me);
        // Whole seconds through integer division, e.g. 12345678 ms gives 12345.
        premiumGiftData.setSentAt(System.currentTimeMillis() / 1000);
        Payload<GiftDataBase> p = new Payload<>(PayloadType.premiumGiftMessage, premiumGiftData);

        LinkedList<Payload<GiftDataBase>> payloads = new LinkedList<>();
        payloads.add(p);

        return payloads;
    }

    @OnClick(R.id.button_skip)
    void onClickSkip()
    {
        AppLogger.log("PremiumGiftPreviewFragment", "onClickSkip()");
        // Skip only releases the item; this method does not remove the fragment.
        messageItem.release();
    }
}
