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
import com.linecorp.linecast.Taps;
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
        return Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://stream/" + streamId))
                .addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * The stream page's player in the screen, or null: the page the pager has selected, as the looping pager keeps
     * pages either side of it too (in an order that depends on when the pager was first laid out).
     */
    public static PlayerFragment player(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerContainerFragment && ((PlayerContainerFragment) fragment).playerFragment != null) {
                return ((PlayerContainerFragment) fragment).playerFragment;
            }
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

    /** The player's pager holds a page for the streams either side too: the page whose stream the player has loaded. */
    public static PlayerFragment loadedPlayer(Activity activity) {
        for (Fragment container : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (Fragment page : container.getChildFragmentManager().getFragments()) {
                if (page instanceof PlayerFragment && ((PlayerFragment) page).playInfo != null) {
                    return (PlayerFragment) page;
                }
            }
        }
        throw new AssertionError("no player page has loaded its stream");
    }

    /** The video starts: the device's player reports playing to its listener once frames arrive. */
    public static void videoStarts(Activity activity) {
        PlayerFragment player = player(activity);
        player.commonPlayer.getTrackPlayerStatusVideoPlayerListener().onPlaying(player.commonPlayer.getPlayer(), false);
        Screens.settle(activity);
    }

    /** The player's live chat, settling the screen while the player has yet to add it (a slow machine). */
    public static LiveChatFragment chat(Activity activity) {
        for (int i = 0; ; i++) {
            LiveChatFragment chat = (LiveChatFragment) player(activity).getChildFragmentManager()
                    .findFragmentByTag("chat_fragment");
            if (chat != null || i == 10) {
                return chat;
            }
            Screens.settle(activity);
        }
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

    /** The viewer taps away each first-visit guide (follow, guest call, gift, flying message) that dims the player. */
    public static void tapGuidesAway(Activity top) {
        for (int guide : new int[] {com.linecorp.live.R.string.liveglobal_stream_tooltip_followthisuser,
                com.linecorp.live.R.string.liveglobal_stream_tooltip_requestguestinvite,
                com.linecorp.live.R.string.liveglobal_stream_tooltip_sendagift,
                com.linecorp.live.R.string.liveglobal_chat_buttontoast_tapflyingchat}) {
            if (Screens.texts(top).contains(top.getString(guide))) {
                Taps.tapText(top, top.getString(guide));
            }
        }
    }

    /** The viewer taps the player's gift button. */
    public static void tapGiftButton(Activity activity) {
        Taps.tap(player(activity).giftButton);
        Screens.settle(activity);
    }
}
