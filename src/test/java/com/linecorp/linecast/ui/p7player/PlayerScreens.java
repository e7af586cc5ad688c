package com.linecorp.linecast.ui.p7player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.p7chat.LiveChatFragment;

import java.util.ArrayList;
import java.util.List;

/** A signed-in viewer opens a stream's link and finds its player. */
public final class PlayerScreens {

    private PlayerScreens() {
    }

    /** Signs the app in with the given user (TestAccounts.user) and opens the stream's link. */
    public static Activity watch(String[] user, String name, String streamId) {
        TestAccounts.signIn(user, name);
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        subscribersReachable();
        return top;
    }

    /** The stream page's player in the screen, or null. */
    public static PlayerFragment player(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerContainerFragment) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof PlayerFragment) {
                        return (PlayerFragment) child;
                    }
                }
            }
        }
        return null;
    }

    /** The video starts: the player reports playing, as the device's player does once frames arrive. */
    public static void videoStarts(Activity activity) {
        PlayerFragment player = player(activity);
        player.onPlaying(player.commonPlayer, null);
        Screens.settle(activity);
    }

    /** The player's live chat. */
    public static LiveChatFragment chat(Activity activity) {
        return (LiveChatFragment) player(activity).getChildFragmentManager().findFragmentByTag("chat_fragment");
    }

    /** The texts of the chat's rows as the chat list draws them, row by row. */
    public static List<String> chatRows(Activity activity) {
        LiveChatFragment chat = chat(activity);
        RecyclerView list = chat.getView().findViewById(com.linecorp.live.R.id.chat_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = chat.getChatAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            texts(holder.itemView, row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The viewer taps the player's gift button. */
    public static void tapGiftButton(Activity activity) {
        player(activity).giftButton.performClick();
        Screens.settle(activity);
    }

    /**
     * Android's runtime lets EventBus call a public subscriber method of a non-public class (the player's anonymous
     * subscribers); the JVM refuses it, so the methods of the subscriptions held now are made accessible.
     */
    public static void subscribersReachable() {
        try {
            java.lang.reflect.Field byType = org.greenrobot.eventbus.EventBus.class.getDeclaredField("subscriptionsByEventType");
            byType.setAccessible(true);
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) byType.get(org.greenrobot.eventbus.EventBus.getDefault());
            for (Object list : map.values()) {
                for (Object subscription : (List<?>) list) {
                    java.lang.reflect.Field sm = subscription.getClass().getDeclaredField("subscriberMethod");
                    sm.setAccessible(true);
                    Object method = sm.get(subscription);
                    java.lang.reflect.Field m = method.getClass().getDeclaredField("method");
                    m.setAccessible(true);
                    ((java.lang.reflect.Method) m.get(method)).setAccessible(true);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
