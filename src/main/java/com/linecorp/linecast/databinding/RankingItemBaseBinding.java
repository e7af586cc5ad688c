/*
 * Holds the views and the two variables of a streamer search row for a binding subclass to work
 * with; it has no binding logic of its own. The constructor only stores the view references it is
 * handed and reserves the observer slots in ViewDataBinding. Nothing in this class assigns item or
 * listener, so both stay null until a subclass writes them.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.dm.callback.ChatListEventListener;
import com.linecorp.linecast.ui.dm.chatlist.SearchStreamerItem2;
import com.linecorp.linecast.widget.TextViewCompat;

/**
 * Base of the binding for dm_search_streamer_item_layout (RankingItemBinding): the views it binds,
 * in the order the layout's binding array passes them, and its two variables, the row's item and its
 * click listener.
 */
public abstract class RankingItemBaseBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout onAirLayout;
    @NonNull
    public final ImageView chatButton;
    @NonNull
    public final LevelTextView levelText;
    @NonNull
    public final LinearLayout contentLayout;
    /**
     * Typed as a plain View, so any view kind in the layout can fill this slot.
     */
    @NonNull
    public final View dividerBetweenLevelAndRankingScore;
    @NonNull
    public final TextView rankText;
    /**
     * A LevelTextView like levelText, not a plain TextView, so level-style text calls work on it
     * too.
     */
    @NonNull
    public final LevelTextView subtitleText;
    @NonNull
    public final ImageView profileImage;
    @NonNull
    public final RelativeLayout itemLayout;
    @NonNull
    public final ImageView liveIcon;
    @NonNull
    public final RelativeLayout secondaryLayout;
    /**
     * A TextViewCompat rather than an android TextView, so code that binds the name must use that
     * type.
     */
    @NonNull
    public final TextViewCompat nameText;

    /**
     * Null until a subclass sets it; code reading it must handle null.
     */
    @Nullable
    protected SearchStreamerItem2 item;
    @Nullable
    protected ChatListEventListener listener;

    /**
     * Each argument is stored in the field of the same name. The caller must pass views in exactly
     * this order: the three RelativeLayouts, the two LevelTextViews and the two ImageViews share
     * types, so swapping two of them still compiles but binds the wrong view.
     */
    protected RankingItemBaseBinding(DataBindingComponent bindingComponent, View root, RelativeLayout onAirLayout,
                                     ImageView chatButton, LevelTextView levelText, LinearLayout contentLayout,
                                     View dividerBetweenLevelAndRankingScore, TextView rankText,
                                     LevelTextView subtitleText, ImageView profileImage, RelativeLayout itemLayout,
                                     ImageView liveIcon, RelativeLayout secondaryLayout, TextViewCompat nameText) {
        // Fifteen observable slots, 0 to 14, for the item fields RankingItemBinding registers.
        super(bindingComponent, root, 15);
        this.onAirLayout = onAirLayout;
        this.chatButton = chatButton;
        this.levelText = levelText;
        this.contentLayout = contentLayout;
        this.dividerBetweenLevelAndRankingScore = dividerBetweenLevelAndRankingScore;
        this.rankText = rankText;
        this.subtitleText = subtitleText;
        this.profileImage = profileImage;
        this.itemLayout = itemLayout;
        this.liveIcon = liveIcon;
        this.secondaryLayout = secondaryLayout;
        this.nameText = nameText;
    }
}
