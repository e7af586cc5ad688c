/*
 * Binds a streamer list row to a SearchStreamerItem2 and a ChatListEventListener. Each observable
 * field of the item is watched in its own numbered slot. A change calls onFieldChange, which sets
 * that slot's bit in mDirtyFlags and asks the framework for a rebind. executeBindings takes and
 * clears those bits, reads only the fields whose bit, or the item bit or the full-invalidate bit,
 * is set, and writes only the views that depend on them. Clicks on three views go through
 * ClickListener to onItemClick, which reads the current item and listener at click time.
 */
package com.linecorp.linecast.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.dm.callback.ChatListEventListener;
import com.linecorp.linecast.ui.dm.chatlist.SearchStreamerItem2;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.util.BindingAdapters;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

/**
 * The view fields and the item and listener variables live in RankingItemBaseBinding. Implementing
 * ClickListener.ItemClickListener lets the ClickListener instances built in the constructor call
 * back into onItemClick.
 */
public final class RankingItemBinding extends RankingItemBaseBinding implements ClickListener.ItemClickListener {

    /**
     * There are no included layouts, so null is passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Click handlers are created once in the constructor with ids 3, 1 and 2, and onItemClick
     * switches on these ids.
     */
    @Nullable
    private final View.OnClickListener mChatClickListener;
    @Nullable
    private final View.OnClickListener mItemClickListener;
    @Nullable
    private final View.OnClickListener mItemClickListener2;
    /**
     * Bits 0 to 14 match observable slots 0 to 14. 0x8000 marks a new item, 0x10000 a new listener
     * and 0x20000 a full invalidate. The field is only read or written inside synchronized(this).
     */
    private long mDirtyFlags;
    /**
     * Two views not held by the base class: the root in slot 0 and the view in slot 12, whose
     * visibility follows the pinned field.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final View rankingView;

    static {
        sIncludes = null;
        // The divider is found by its id into slot 13 rather than by a binding tag. Slots 1 to 12
        // are tagged views and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider_between_level_and_ranking_score, 13);
    }

    public RankingItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View r) {
        // mapBindings walks the view tree once and fills a 14-slot array that the private
        // constructor then unpacks by index.
        this(bindingComponent, r, mapBindings(bindingComponent, r, 14, sIncludes, sViewsWithIds));
    }

    private RankingItemBinding(DataBindingComponent bindingComponent, View r, Object[] bindings) {
        // The casts must match the layout's view types, or a ClassCastException is thrown here.
        super(bindingComponent, r, (RelativeLayout) bindings[4], (ImageView) bindings[11], (LevelTextView) bindings[8], (LinearLayout) bindings[7], (View) bindings[13], (TextView) bindings[9], (LevelTextView) bindings[10], (ImageView) bindings[2], (RelativeLayout) bindings[1], (ImageView) bindings[3], (RelativeLayout) bindings[5], (TextViewCompat) bindings[6]);
        this.mDirtyFlags = -1;
        // Clears the layout tags that mapBindings used to find each view.
        this.onAirLayout.setTag(null);
        this.chatButton.setTag(null);
        this.rankText.setTag(null);
        this.secondaryLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.levelText.setTag(null);
        this.liveIcon.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rankingView = (View) bindings[12];
        this.rankingView.setTag(null);
        this.itemLayout.setTag(null);
        this.profileImage.setTag(null);
        this.contentLayout.setTag(null);
        this.nameText.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(r);
        // Each ClickListener carries its id back to onItemClick: 3 for the chat button, 1 for the
        // item layout and 2 for the content layout, matching how executeBindings attaches them.
        this.mChatClickListener = new ClickListener(this, 3);
        this.mItemClickListener = new ClickListener(this, 1);
        this.mItemClickListener2 = new ClickListener(this, 2);
        // Schedules the first full bind. Without it, the views keep their layout defaults until
        // something else marks the binding dirty.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 131072;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (31 == variableId) {
            this.item = (SearchStreamerItem2) variable;
            synchronized (this) {
                // 0x8000 is in every field mask in executeBindings, so a new item rereads all
                // fifteen observables and moves each slot's registration onto the new item's
                // fields.
                this.mDirtyFlags |= 32768;
            }
            notifyPropertyChanged(31);
            super.requestRebind();
        } else if (22 != variableId) {
            return false;
        } else {
            this.listener = (ChatListEventListener) variable;
            synchronized (this) {
                // 0x10000 lies outside the 0x2ffff guard in executeBindings, so setting only the
                // listener redraws nothing. onItemClick picks up the new listener on the next
                // click.
                this.mDirtyFlags |= 65536;
            }
            notifyPropertyChanged(22);
            super.requestRebind();
        }
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItemVisible(fieldId);
            case 1:
                return onChangeApngManager(fieldId);
            case 2:
                return onChangeShowBadge(fieldId);
            case 3:
                return onChangeRankingVisible(fieldId);
            case 4:
                return onChangeLiveMode(fieldId);
            case 5:
                return onChangeOfficialAccount(fieldId);
            case 6:
                return onChangeNameText(fieldId);
            case 7:
                return onChangeSubtitleText(fieldId);
            case 8:
                return onChangeHasLive(fieldId);
            case 9:
                return onChangeScore(fieldId);
            case 10:
                return onChangeHighlight(fieldId);
            case 11:
                return onChangeLoading(fieldId);
            case 12:
                return onChangeSecondaryVisible(fieldId);
            case 13:
                return onChangeRankText(fieldId);
            case 14:
                return onChangeCaption(fieldId);
            default:
                return false;
        }
    }

    /**
     * Only fieldId 0, a change to the whole observable, sets the bit; notifications for other
     * property ids are ignored. The same pattern repeats for every slot. Slot 0 is the item's
     * getHidden() field and sets bit 1.
     */
    private boolean onChangeItemVisible(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Slot 1, the getApngManager() field, sets bit 2.
     */
    private boolean onChangeApngManager(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Slot 2, the getFollowing() field, sets bit 4.
     */
    private boolean onChangeShowBadge(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    /**
     * Slot 3, the getPinned() field, sets bit 8.
     */
    private boolean onChangeRankingVisible(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    /**
     * Slot 4, the getLiveMode() field, sets bit 16.
     */
    private boolean onChangeLiveMode(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        return true;
    }

    /**
     * Slot 5, the getVerified() field, sets bit 32.
     */
    private boolean onChangeOfficialAccount(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        return true;
    }

    /**
     * Slot 6, the getTitle() field, sets bit 64.
     */
    private boolean onChangeNameText(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 64;
        }
        return true;
    }

    /**
     * Slot 7, the getThumbnailUrl() field, sets bit 128.
     */
    private boolean onChangeSubtitleText(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 128;
        }
        return true;
    }

    /**
     * Slot 8, the getMuted() field, sets bit 256.
     */
    private boolean onChangeHasLive(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 256;
        }
        return true;
    }

    /**
     * Slot 9, the getFollowerCount() field, sets bit 512.
     */
    private boolean onChangeScore(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 512;
        }
        return true;
    }

    /**
     * Slot 10, the getSelected() field, sets bit 1024.
     */
    private boolean onChangeHighlight(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1024;
        }
        return true;
    }

    /**
     * Slot 11, the getLive() field, sets bit 2048.
     */
    private boolean onChangeLoading(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2048;
        }
        return true;
    }

    /**
     * Slot 12, the getEnabled() field, sets bit 4096.
     */
    private boolean onChangeSecondaryVisible(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4096;
        }
        return true;
    }

    /**
     * Slot 13, the getNickname() field, sets bit 8192.
     */
    private boolean onChangeRankText(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8192;
        }
        return true;
    }

    /**
     * Slot 14, the getSubtitle() field, sets bit 16384.
     */
    private boolean onChangeCaption(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16384;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SearchStreamerItem2 item = this.item;
        int chatButtonVisibility;
        RecyclerItemViewApngManager apngManager;
        LiveMode liveMode;
        int liveIconVisibility;
        boolean live;
        boolean hasLive;
        boolean showBadge;
        int score;
        boolean highlight;
        String rank;
        String profileImageUrl;
        String subtitle;
        int secondaryVisibility;
        Drawable officialDrawable;
        String name;
        int rankingVisibility;
        // 0x2ffff covers the fifteen field bits, the item bit and the invalidate bit, but not the
        // listener bit. When none of them is set, every local takes a default and none of the view
        // writes below run.
        if ((dirtyFlags & 0x2ffffL) != 0L) {
            // Mask 0x28001 means the hidden field changed, the item was replaced, or everything
            // was invalidated.
            long chatHiddenDirty = dirtyFlags & 0x28001L;
            if (chatHiddenDirty != 0L) {
                ObservableBoolean hidden = null;
                if (item != null) {
                    hidden = item.getHidden();
                }
                // Points slot 0 at the current item's observable, so later changes come back
                // through onFieldChange. With a null item, null is passed and chatHidden stays
                // false.
                updateRegistration(0, hidden);
                boolean chatHidden = false;
                if (hidden != null) {
                    chatHidden = hidden.get();
                }
                if (chatHiddenDirty != 0L) {
                    if (chatHidden) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                // 8 is View.GONE and 0 is View.VISIBLE, so a true hidden value removes the chat
                // button.
                chatButtonVisibility = chatHidden ? 8 : 0;
            } else {
                chatButtonVisibility = 0;
            }
            // These four fields feed one bindOnAir call, so a change to any of them (bits 2, 16,
            // 256 or 2048) rereads all four together.
            if ((dirtyFlags & 0x28912L) != 0L) {
                ObservableField<RecyclerItemViewApngManager> apngManagerField = null;
                ObservableField<LiveMode> liveModeField = null;
                ObservableBoolean hasLiveField = null;
                ObservableBoolean liveField = null;
                if (item != null) {
                    apngManagerField = item.getApngManager();
                    liveModeField = item.getLiveMode();
                    // The value that bindOnAir receives as hasLive comes from getMuted().
                    hasLiveField = item.getMuted();
                    liveField = item.getLive();
                }
                updateRegistration(1, apngManagerField);
                updateRegistration(4, liveModeField);
                updateRegistration(8, hasLiveField);
                updateRegistration(11, liveField);
                apngManager = apngManagerField != null ? apngManagerField.get() : null;
                liveMode = liveModeField != null ? liveModeField.get() : null;
                // A missing item or field gives false for both flags and null for the manager and
                // the mode.
                hasLive = hasLiveField != null ? hasLiveField.get() : false;
                live = liveField != null ? liveField.get() : false;
                if ((dirtyFlags & 0x28800L) != 0L) {
                    if (live) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                // The live icon is GONE when live is false. If only a non-live bit is dirty, for
                // example 0x2 (0x2 & 0x28800 is 0), the value stays 0 but the liveIcon write is
                // skipped too.
                liveIconVisibility = (dirtyFlags & 0x28800L) != 0L && !live ? 8 : 0;
            } else {
                live = false;
                hasLive = false;
                apngManager = null;
                liveMode = null;
                liveIconVisibility = 0;
            }
            // Following, follower count and selected are read together because all three go to one
            // bindLevel call. Missing values become false, 0 and false.
            if ((dirtyFlags & 0x28604L) != 0L) {
                ObservableBoolean showBadgeField = null;
                ObservableInt scoreField = null;
                ObservableBoolean highlightField = null;
                if (item != null) {
                    showBadgeField = item.getFollowing();
                    scoreField = item.getFollowerCount();
                    highlightField = item.getSelected();
                }
                updateRegistration(2, showBadgeField);
                updateRegistration(9, scoreField);
                updateRegistration(10, highlightField);
                showBadge = showBadgeField != null ? showBadgeField.get() : false;
                score = scoreField != null ? scoreField.get() : 0;
                highlight = highlightField != null ? highlightField.get() : false;
            } else {
                showBadge = false;
                score = 0;
                highlight = false;
            }
            long rankingDirty = dirtyFlags & 0x28008L;
            if (rankingDirty != 0L) {
                ObservableBoolean rankingHiddenField = null;
                if (item != null) {
                    // A true pinned value hides rankingView. False, or a missing field, shows it.
                    rankingHiddenField = item.getPinned();
                }
                updateRegistration(3, rankingHiddenField);
                boolean rankingHidden = false;
                if (rankingHiddenField != null) {
                    rankingHidden = rankingHiddenField.get();
                }
                if (rankingDirty != 0L) {
                    if (rankingHidden) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                rankingVisibility = rankingHidden ? 8 : 0;
            } else {
                rankingVisibility = 0;
            }
            long officialDirty = dirtyFlags & 0x28020L;
            if (officialDirty != 0L) {
                ObservableBoolean officialField = null;
                if (item != null) {
                    officialField = item.getVerified();
                }
                updateRegistration(5, officialField);
                boolean official = false;
                if (officialField != null) {
                    official = officialField.get();
                }
                if (officialDirty != 0L) {
                    if (official) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                // Only a true verified value loads the official-account drawable, using nameText's
                // context. Otherwise null removes any end drawable from nameText.
                if (official) {
                    officialDrawable = getDrawableFromResource(this.nameText, R.drawable.icn_chat_official_account);
                } else {
                    officialDrawable = null;
                }
            } else {
                officialDrawable = null;
            }
            if ((dirtyFlags & 0x28040L) != 0L) {
                ObservableField<String> nameField = null;
                if (item != null) {
                    // The title value becomes nameText's text.
                    nameField = item.getTitle();
                }
                updateRegistration(6, nameField);
                name = nameField != null ? nameField.get() : null;
            } else {
                name = null;
            }
            if ((dirtyFlags & 0x28080L) != 0L) {
                ObservableField<String> subtitleField = null;
                if (item != null) {
                    // The getThumbnailUrl() value is what subtitleText shows.
                    subtitleField = item.getThumbnailUrl();
                }
                updateRegistration(7, subtitleField);
                subtitle = subtitleField != null ? subtitleField.get() : null;
            } else {
                subtitle = null;
            }
            long secondaryDirty = dirtyFlags & 0x29000L;
            if (secondaryDirty != 0L) {
                ObservableBoolean secondaryField = null;
                if (item != null) {
                    secondaryField = item.getEnabled();
                }
                updateRegistration(12, secondaryField);
                boolean secondaryVisible = false;
                if (secondaryField != null) {
                    secondaryVisible = secondaryField.get();
                }
                if (secondaryDirty != 0L) {
                    if (secondaryVisible) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                // This visibility works the other way from hidden and pinned: secondaryLayout is
                // shown only when enabled is true, and false or a missing field gives 8, GONE.
                secondaryVisibility = !secondaryVisible ? 8 : 0;
            } else {
                secondaryVisibility = 0;
            }
            if ((dirtyFlags & 0x2a000L) != 0L) {
                ObservableField<String> rankField = null;
                if (item != null) {
                    // The getNickname() value is the text written to rankText.
                    rankField = item.getNickname();
                }
                updateRegistration(13, rankField);
                rank = rankField != null ? rankField.get() : null;
            } else {
                rank = null;
            }
            if ((dirtyFlags & 0x2c000L) != 0L) {
                ObservableField<String> profileImageUrlField = null;
                if (item != null) {
                    // The getSubtitle() value is the URL handed to bindStreamerUrl for
                    // profileImage.
                    profileImageUrlField = item.getSubtitle();
                }
                updateRegistration(14, profileImageUrlField);
                profileImageUrl = profileImageUrlField != null ? profileImageUrlField.get() : null;
            } else {
                profileImageUrl = null;
            }
        } else {
            // None of these defaults reach a view, because every write below is guarded by a mask
            // inside 0x2ffff.
            secondaryVisibility = 0;
            rank = null;
            subtitle = null;
            chatButtonVisibility = 0;
            live = false;
            showBadge = false;
            hasLive = false;
            apngManager = null;
            score = 0;
            highlight = false;
            liveMode = null;
            liveIconVisibility = 0;
            rankingVisibility = 0;
            profileImageUrl = null;
            officialDrawable = null;
            name = null;
        }
        if ((dirtyFlags & 0x28912L) != 0L) {
            // All reads finish before any write, so each view is set at most once per pass from
            // the values gathered above.
            BindingAdapters.bindOnAir(this.onAirLayout, live, liveMode, apngManager, hasLive);
        }
        if ((dirtyFlags & 0x20000L) != 0L) {
            // Listeners are attached only on a full invalidate. They forward to onItemClick, which
            // reads the item and listener when clicked, so replacing either does not need a
            // reattach.
            this.chatButton.setOnClickListener(this.mChatClickListener);
            this.itemLayout.setOnClickListener(this.mItemClickListener);
            this.contentLayout.setOnClickListener(this.mItemClickListener2);
        }
        if ((dirtyFlags & 0x28001L) != 0L) {
            this.chatButton.setVisibility(chatButtonVisibility);
        }
        if ((dirtyFlags & 0x2a000L) != 0L) {
            TextViewBindingAdapter.setText(this.rankText, rank);
        }
        if ((dirtyFlags & 0x29000L) != 0L) {
            this.secondaryLayout.setVisibility(secondaryVisibility);
        }
        if ((dirtyFlags & 0x28080L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 0x28604L) != 0L) {
            // Written fully qualified because another BindingAdapters class is imported. Follower
            // count, selected and following drive levelText.
            com.linecorp.linecast.ui.p7player.binding.BindingAdapters.bindLevel(this.levelText, score, highlight, showBadge);
        }
        if ((dirtyFlags & 0x28800L) != 0L) {
            this.liveIcon.setVisibility(liveIconVisibility);
        }
        if ((dirtyFlags & 0x28008L) != 0L) {
            this.rankingView.setVisibility(rankingVisibility);
        }
        if ((dirtyFlags & 0x2c000L) != 0L) {
            BindingAdapters.bindStreamerUrl(this.profileImage, profileImageUrl);
        }
        if ((dirtyFlags & 0x28020L) != 0L) {
            // The end drawable and the text of nameText come from different fields under different
            // masks, so either can update without the other.
            TextViewBindingAdapter.setDrawableEnd(this.nameText, officialDrawable);
        }
        if ((dirtyFlags & 0x28040L) != 0L) {
            TextViewBindingAdapter.setText(this.nameText, name);
        }
    }

    @Override
    public final void onItemClick(int item, View view) {
        boolean z = false;
        SearchStreamerItem2 currentItem;
        ChatListEventListener currentListener;
        switch (item) {
            case 1:
                currentItem = this.item;
                currentListener = this.listener;
                if (currentListener != null) {
                    z = true;
                }
                if (z) {
                    currentListener.itemEvent(currentItem);
                    return;
                }
                return;
            case 2:
                currentItem = this.item;
                currentListener = this.listener;
                if (currentListener != null) {
                    z = true;
                }
                if (z) {
                    currentListener.itemEvent(currentItem);
                    return;
                }
                return;
            case 3:
                currentItem = this.item;
                currentListener = this.listener;
                if (currentListener != null) {
                    z = true;
                }
                if (z) {
                    currentListener.itemChatEvent(currentItem);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
