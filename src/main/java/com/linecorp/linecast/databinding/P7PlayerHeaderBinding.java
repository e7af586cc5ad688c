/*
 * Binds the player header to a StreamObservables, whose fourteen observable fields drive the
 * visibility, texts, images, level styling and animations of the header views. setPlayer and the
 * field listeners only set bits in mDirtyFlags and ask for a rebind. executeBindings then takes a
 * snapshot of the bits, reads only the fields whose masks are dirty, re-registers listeners on
 * them and writes the affected views. Taps on the divider and the thumbnail go through
 * onItemClick, which posts header events on the default EventBus while a player is set. Bits 0x1
 * to 0x2000 follow registration slots 0 to 13, 0x4000 is the player and 0x8000 a full
 * invalidation.
 */
package com.linecorp.linecast.databinding;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.ui.p7player.HeaderViewController;
import com.linecorp.linecast.ui.p7player.binding.DurationTextUpdateListener;
import com.linecorp.linecast.ui.p7player.binding.ShowTimeEndListener;
import com.linecorp.linecast.ui.p7player.binding.ViewerCountFormatter;
import com.linecorp.linecast.ui.p7player.binding.BindingAdapters;
import com.linecorp.linecast.ui.p7player.binding.StreamObservables;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public final class P7PlayerHeaderBinding extends com.linecorp.linecast.databinding.PlayerLayoutBinding implements com.linecorp.linecast.ui.listener.ClickListener.ItemClickListener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludedLayouts =
            null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {

        // Views without a binding tag are found by these ids and placed in slots 13 to 15 of the
        // array that mapBindings fills.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row1_container, 13);
        sViewsWithIds.put(R.id.barrier, 14);
        sViewsWithIds.put(R.id.active_user_recycler_view, 15);

    }

    /**
     * Pending-change bits, guarded by this. Only bits below 0x10000 are set here; higher bits
     * appear only on executeBindings' local copy, where they record which branch a value took. The
     * constructor's call to invalidateAll replaces this starting value.
     */
    private long mDirtyFlags = -1L;

    // views

    @NonNull

    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;

    /**
     * Listener built with source id 1 and attached to the divider.
     */
    @Nullable

    private final android.view.View.OnClickListener mCallback1;

    /**
     * Listener built with source id 2 and attached to the thumbnail image.
     */
    @Nullable

    private final android.view.View.OnClickListener mCallback2;

    public P7PlayerHeaderBinding(@Nullable final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final android.view.View root) {

        // Sixteen slots: slot 0 is the root layout, slots 1 to 12 are found by tag and slots 13 to
        // 15 by the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludedLayouts, sViewsWithIds));
    }

    private P7PlayerHeaderBinding(final androidx.databinding.DataBindingComponent bindingComponent,
                                  final android.view.View root, final Object[] bindings) {

        // The order of these casts must match the parent constructor's parameter order. A mismatch
        // hands the wrong view to a field or throws ClassCastException.
        super(bindingComponent, root, (androidx.recyclerview.widget.RecyclerView) bindings[15]
                , (androidx.constraintlayout.widget.Barrier) bindings[14]
                , (android.widget.TextView) bindings[12]
                , (com.linecorp.linecast.widget.TextViewCompat) bindings[6]
                , (android.widget.ImageView) bindings[8]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
                , (com.linecorp.linecast.widget.TextViewCompat) bindings[10]
                , (com.linecorp.linecast.widget.TextViewCompat) bindings[11]
                , (android.widget.TextView) bindings[5]
                , (android.widget.LinearLayout) bindings[13]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.view.View) bindings[7]
                , (android.widget.ImageView) bindings[2]
                , (com.linecorp.linecast.ui.common.component.LevelTextView) bindings[4]
                , (com.linecorp.linecast.widget.TextViewCompat) bindings[3]
        );

        // Clearing the tags that were used to locate each view leaves the view's tag free for
        // other use.
        this.nameText.setTag(null);

        this.timeText.setTag(null);

        this.thumbnailImage.setTag(null);

        this.headerLayout.setTag(null);

        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];

        this.mRootLayout.setTag(null);

        this.countText.setTag(null);

        this.statusText.setTag(null);

        this.messageText.setTag(null);

        this.contentLayout.setTag(null);

        this.divider.setTag(null);

        this.iconImage.setTag(null);

        this.levelText.setTag(null);

        this.subtitleText.setTag(null);

        // Ties this binding to the root view, so the binding can be looked up from that view
        // later.
        setRootTag(root);

        // Source id 1 routes to the FOLLOW case and id 2 to the VIEWER_CLOSE case in
        // onItemClick.
        this.mCallback1 = new com.linecorp.linecast.ui.listener.ClickListener(this, 1);

        this.mCallback2 = new com.linecorp.linecast.ui.listener.ClickListener(this, 2);

        // Sets only 0x8000, but every mask tested in executeBindings contains that bit, so the
        // first bind writes every view and attaches both click listeners.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {

        synchronized (this) {
            mDirtyFlags = 32768;
        }

        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {

        synchronized (this) {

            // Returns true while any bit is pending, including before the first bind has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {

        boolean variableSet = true;

        // Id 10, the player, is the only variable this layout accepts; any other id returns false.
        if (10 == variableId) {

            setPlayer((StreamObservables) variable);
        } else {

            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public final void setPlayer(@Nullable StreamObservables Player) {

        this.player = Player;
        synchronized (this) {

            // 0x4000 appears in every mask except the click-listener one, so a new player makes
            // the next pass re-read and re-register all fourteen fields.
            mDirtyFlags |= 0x4000;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // localFieldId is the registration slot used in executeBindings, and slot n maps to bit 1
        // << n; for example, slot 4 (isClosedP7) maps to 0x10.
        switch (localFieldId) {

            case 0:
                return onField0Changed(fieldId);

            case 1:
                return onField1Changed(fieldId);

            case 2:
                return onField2Changed(fieldId);

            case 3:
                return onField3Changed(fieldId);

            case 4:
                return onField4Changed(fieldId);

            case 5:
                return onField5Changed(fieldId);

            case 6:
                return onField6Changed(fieldId);

            case 7:
                return onField7Changed(fieldId);

            case 8:
                return onField8Changed(fieldId);

            case 9:
                return onField9Changed(fieldId);

            case 10:
                return onField10Changed(fieldId);

            case 11:
                return onField11Changed(fieldId);

            case 12:
                return onField12Changed(fieldId);

            case 13:
                return onField13Changed(fieldId);
        }
        return false;
    }

    private boolean onField0Changed(int fieldId) {

        // As in each handler below, field id 0 is the whole-object change an observable value
        // reports when it is set. Any other id returns false and causes no rebind.
        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onField1Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onField2Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onField3Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onField4Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onField5Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onField6Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onField7Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onField8Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onField9Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onField10Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onField11Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    private boolean onField12Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    private boolean onField13Changed(int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so changes during this pass set new bits and
        // schedule another one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // The player is read once, so the whole pass works on one object even if setPlayer runs
        // meanwhile.
        StreamObservables player = this.player;
        Drawable thumbnailBackground = null;
        boolean isFollowing;
        boolean isPrivate;
        boolean isClosedP7;
        boolean showCountLabel;
        int timeTextVisibility;
        int showTimeStart;
        java.lang.String subtitle;
        java.lang.String thumbnailImageUrl;
        int rootVisibility;
        long startTime;
        int headerVisibility;
        ObservableBoolean playerIsClosedP7;
        long endTime;
        long viewerCount;
        int liveLevel;
        boolean isReplayAvailable;

        // 0xffff means any field bit, the player bit or a full invalidation. When none is set, the
        // else branch leaves every value at its default.
        if ((dirtyFlags & 0xffffL) != 0) {

            // Each mask below is the field's own bit plus 0xc000 (player or full invalidation),
            // plus the bits of other fields whose views need this value.
            if ((dirtyFlags & 0xc001L) != 0) {

                ObservableBoolean playerIsEvent = null;
                if (player != null) {
                    playerIsEvent = player.isEvent;
                }
                // Moves the slot-0 listener onto the current player's field. With no player, null
                // is registered, so the earlier field no longer triggers rebinds.
                updateRegistration(0, playerIsEvent);

                boolean isEvent = false;
                if (playerIsEvent != null) {
                    isEvent = playerIsEvent.get();
                }
                if ((dirtyFlags & 0xc001L) != 0) {
                    if (isEvent) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }

                // The whole header layout is visible only for event streams.
                rootVisibility = isEvent ? View.VISIBLE : View.GONE;
            } else {
                // The defaults in these else branches never reach a view, because each view update
                // below tests the same mask as the value it writes.
                rootVisibility = 0;
            }
            if ((dirtyFlags & 0xc006L) != 0) {

                ObservableLong playerStartTime = null;
                if (player != null) {
                    playerStartTime = player.startTime;
                }
                updateRegistration(1, playerStartTime);

                if (playerStartTime != null) {
                    startTime = playerStartTime.get();
                } else {
                    startTime = 0L;
                }
            } else {
                startTime = 0L;
            }
            // The mask adds 0x2, 0x8 and 0x400 because start time, viewer count and end time are
            // each written together with isFollowing, so those writes need its current value.
            if ((dirtyFlags & 0xc40eL) != 0) {

                ObservableBoolean playerIsFollowing = null;
                if (player != null) {
                    playerIsFollowing = player.isFollowing;
                }
                updateRegistration(2, playerIsFollowing);

                if (playerIsFollowing != null) {
                    isFollowing = playerIsFollowing.get();
                } else {
                    isFollowing = false;
                }
            } else {
                isFollowing = false;
            }
            if ((dirtyFlags & 0xc00cL) != 0) {

                ObservableLong playerViewerCount = null;
                if (player != null) {
                    playerViewerCount = player.viewerCount;
                }
                updateRegistration(3, playerViewerCount);

                if (playerViewerCount != null) {
                    viewerCount = playerViewerCount.get();
                } else {
                    viewerCount = 0L;
                }
            } else {
                viewerCount = 0L;
            }
            if ((dirtyFlags & 0xc010L) != 0) {

                if (player != null) {
                    playerIsClosedP7 = player.isClosedP7;
                } else {
                    playerIsClosedP7 = null;
                }
                updateRegistration(4, playerIsClosedP7);

                if (playerIsClosedP7 != null) {
                    isClosedP7 = playerIsClosedP7.get();
                } else {
                    isClosedP7 = false;
                }
                if ((dirtyFlags & 0xc010L) != 0) {
                    if (isClosedP7) {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x400000L;
                    }
                }

                // A closed stream shows the time text and hides the header, message and level
                // views; an open stream does the opposite.
                timeTextVisibility = isClosedP7 ? View.VISIBLE : View.GONE;
                headerVisibility = isClosedP7 ? View.GONE : View.VISIBLE;
            } else {
                playerIsClosedP7 = null;
                isClosedP7 = false;
                timeTextVisibility = 0;
                headerVisibility = 0;
            }
            // 0xd0a0 covers replay availability, live level and the count label together, because
            // the level text needs all three. The content background, written under 0xc0a0, uses
            // only the first two.
            if ((dirtyFlags & 0xd0a0L) != 0) {

                ObservableBoolean playerIsReplayAvailable = null;
                ObservableInt playerLiveLevel = null;
                ObservableBoolean playerShowCountLabel = null;
                if (player != null) {
                    playerIsReplayAvailable = player.isReplayAvailable;
                    playerLiveLevel = player.liveLevel;
                    playerShowCountLabel = player.showCountLabel;
                }
                updateRegistration(5, playerIsReplayAvailable);
                updateRegistration(7, playerLiveLevel);
                updateRegistration(12, playerShowCountLabel);

                isReplayAvailable = playerIsReplayAvailable != null ? playerIsReplayAvailable.get() : false;
                if (playerLiveLevel != null) {
                    liveLevel = playerLiveLevel.get();
                } else {
                    liveLevel = 0;
                }
                if (playerShowCountLabel != null) {
                    showCountLabel = playerShowCountLabel.get();
                } else {
                    showCountLabel = false;
                }
            } else {
                liveLevel = 0;
                isReplayAvailable = false;
                showCountLabel = false;
            }
            if ((dirtyFlags & 0xc040L) != 0) {

                ObservableInt playerShowTimeStart = null;
                if (player != null) {
                    playerShowTimeStart = player.showTimeStart;
                }
                updateRegistration(6, playerShowTimeStart);

                if (playerShowTimeStart != null) {
                    showTimeStart = playerShowTimeStart.get();
                } else {
                    showTimeStart = 0;
                }
            } else {
                showTimeStart = 0;
            }
            if ((dirtyFlags & 0xc100L) != 0) {

                ObservableField<java.lang.String> playerThumbnailImageUrl = null;
                if (player != null) {
                    playerThumbnailImageUrl = player.thumbnailImageUrl;
                }
                updateRegistration(8, playerThumbnailImageUrl);

                if (playerThumbnailImageUrl != null) {
                    thumbnailImageUrl = playerThumbnailImageUrl.get();
                } else {
                    thumbnailImageUrl = null;
                }
            } else {
                thumbnailImageUrl = null;
            }
            // The mask includes 0x10 because the divider depends on the closed state as well as on
            // privacy.
            if ((dirtyFlags & 0xc210L) != 0) {

                ObservableBoolean playerIsPrivate = null;
                if (player != null) {
                    playerIsPrivate = player.isPrivate;
                }
                updateRegistration(9, playerIsPrivate);

                if (playerIsPrivate != null) {
                    isPrivate = playerIsPrivate.get();
                } else {
                    isPrivate = false;
                }
                if ((dirtyFlags & 0xc210L) != 0) {
                    if (isPrivate) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
            } else {
                isPrivate = false;
            }
            if ((dirtyFlags & 0xc404L) != 0) {

                ObservableLong playerEndTime = null;
                if (player != null) {
                    playerEndTime = player.endTime;
                }
                updateRegistration(10, playerEndTime);

                if (playerEndTime != null) {
                    endTime = playerEndTime.get();
                } else {
                    endTime = 0L;
                }
            } else {
                endTime = 0L;
            }
            if ((dirtyFlags & 0xc800L) != 0) {

                ObservableField<java.lang.String> playerSubtitle = null;
                if (player != null) {
                    playerSubtitle = player.subtitle;
                }
                updateRegistration(11, playerSubtitle);

                if (playerSubtitle != null) {
                    subtitle = playerSubtitle.get();
                } else {
                    subtitle = null;
                }
            } else {
                subtitle = null;
            }
            if ((dirtyFlags & 0xe000L) != 0) {

                ObservableBoolean playerIsPipMode = null;
                if (player != null) {
                    playerIsPipMode = player.isPipMode;
                }
                updateRegistration(13, playerIsPipMode);

                boolean isPipMode = false;
                if (playerIsPipMode != null) {
                    isPipMode = playerIsPipMode.get();
                }
                if ((dirtyFlags & 0xe000L) != 0) {
                    if (isPipMode) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }

                // PiP mode selects img_live_pip as the thumbnail background; otherwise
                // live_actionbar_close_player is used.
                thumbnailBackground = getDrawableFromResource(thumbnailImage, isPipMode ? R.drawable.img_live_pip : R.drawable.live_actionbar_close_player);
            }
        } else {
            thumbnailBackground = null;
            playerIsClosedP7 = null;
            thumbnailImageUrl = null;
            subtitle = null;
            showTimeStart = 0;
            startTime = 0L;
            headerVisibility = 0;
            timeTextVisibility = 0;
            isFollowing = false;
            rootVisibility = 0;
            viewerCount = 0L;
            endTime = 0L;
            isPrivate = false;
            isClosedP7 = false;
            liveLevel = 0;
            isReplayAvailable = false;
            showCountLabel = false;
        }

        // This bit is set only when isPrivate was read as false, and the closed state is then read
        // again for the divider. For example, if only 0x200 is dirty, the earlier read was skipped
        // and isClosedP7 held its default false until this read.
        if ((dirtyFlags & 0x4000000L) != 0) {

            if (player != null) {
                playerIsClosedP7 = player.isClosedP7;
            }
            updateRegistration(4, playerIsClosedP7);

            if (playerIsClosedP7 != null) {
                isClosedP7 = playerIsClosedP7.get();
            }
            if ((dirtyFlags & 0xc010L) != 0) {
                if (isClosedP7) {
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x400000L;
                }
            }
        }

        int dividerVisibility;
        if ((dirtyFlags & 0xc210L) != 0) {

            // the divider is hidden when the stream is private or closed
            if (isPrivate) {
                // This overwrites the local flag only after the time-text and header visibilities
                // were already computed from it, so a private stream still shows those views
                // according to its real closed state.
                isClosedP7 = true;
            }
            if ((dirtyFlags & 0xc210L) != 0) {
                if (isClosedP7) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }

            // Examples: private and open hides the divider, public and closed hides it, and public
            // and open shows it.
            dividerVisibility = isClosedP7 ? View.GONE : View.VISIBLE;
        } else {
            dividerVisibility = 0;
        }

        if ((dirtyFlags & 0xc040L) != 0) {

            TextView nameText = this.nameText;
            // Zero starts nothing. While the view's show_time tag holds an AnimatorSet, no new set
            // is started, so later start values are ignored.
            if (showTimeStart != 0) {
                Object tag = nameText.getTag(R.id.show_time);
                if (tag == null || !(tag instanceof AnimatorSet)) {
                    nameText.setVisibility(View.VISIBLE);
                    // runs the value up for three seconds, then fades the view out
                    AnimatorSet set = new AnimatorSet();
                    int[] values = new int[2];
                    values[0] = showTimeStart;
                    // For example, a start of 12000 counts up to 15000 over 3000 ms before the
                    // fade begins.
                    showTimeStart += 3000;
                    values[1] = showTimeStart;
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(values);
                    valueAnimator.setDuration(3000L);
                    valueAnimator.addUpdateListener(new DurationTextUpdateListener(nameText));
                    // Seven keyframes split the 500 ms into six equal steps, so alpha stays at 1
                    // for about 417 ms and drops to 0 during the last step of about 83 ms.
                    ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(nameText, "alpha",
                            new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F});
                    fadeAnimator.setDuration(500L);
                    set.addListener(new ShowTimeEndListener(nameText));
                    set.playSequentially(valueAnimator, fadeAnimator);
                    set.start();
                    nameText.setTag(R.id.show_time, set);
                }
            }
        }
        if ((dirtyFlags & 0xc010L) != 0) {

            this.timeText.setVisibility(timeTextVisibility);
            this.headerLayout.setVisibility(headerVisibility);
            this.messageText.setVisibility(headerVisibility);
            this.levelText.setVisibility(headerVisibility);
        }
        if ((dirtyFlags & 0xc006L) != 0) {

            BindingAdapters.bindCount(this.timeText, startTime, isFollowing);
            BindingAdapters.bindCount(this.statusText, startTime, isFollowing);
        }
        if ((dirtyFlags & 0xe000L) != 0) {

            // The background is the PiP or close drawable; it is null only when this block is
            // skipped.
            ViewBindingAdapter.setBackground(this.thumbnailImage, thumbnailBackground);
        }
        // Only a full invalidation attaches the listeners. A new player leaves them in place,
        // because onItemClick reads the player at click time.
        if ((dirtyFlags & 0x8000L) != 0) {

            this.thumbnailImage.setOnClickListener(mCallback2);
            this.divider.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xc001L) != 0) {

            this.mRootLayout.setVisibility(rootVisibility);
        }
        if ((dirtyFlags & 0xc404L) != 0) {

            // The count text shows endTime, so it is refreshed when the end time, isFollowing or
            // the player changes.
            BindingAdapters.bindCount(this.countText, endTime, isFollowing);
        }
        if ((dirtyFlags & 0xc00cL) != 0) {

            TextView messageText = this.messageText;
            // A negative count leaves the message text as it was.
            if (viewerCount >= 0L) {
                if (!isFollowing) {
                    // The second argument is passed to CountFormatter.formatCountUpTo together with the
                    // count.
                    messageText.setText(CountFormatter.formatCountUpTo(viewerCount, 1000000L));
                } else {
                    // the count updater is kept on the view and reused across rebinds
                    Object tag = messageText.getTag(R.id.count_updater);
                    CountAnimator countUpdater;
                    if (tag != null && tag instanceof CountAnimator) {
                        countUpdater = (CountAnimator) tag;
                    } else {
                        ViewerCountFormatter formatter = new ViewerCountFormatter();
                        countUpdater = new CountAnimator(messageText, 5000L, true, formatter);
                        messageText.setTag(R.id.count_updater, countUpdater);
                    }
                    // While the viewer follows, each new count goes to the same animator held on
                    // the view.
                    countUpdater.animateTo(viewerCount);
                }
            }
        }
        if ((dirtyFlags & 0xc0a0L) != 0) {

            StreamerLevelViews.applyLiveLevelBackground(liveLevel, this.contentLayout, isReplayAvailable);
        }
        if ((dirtyFlags & 0xc210L) != 0) {

            this.divider.setVisibility(dividerVisibility);
        }
        if ((dirtyFlags & 0xc100L) != 0) {

            // Runs on every URL or player change, and a null URL is passed on as is.
            ImageSize.ProfileS.load(this.iconImage, thumbnailImageUrl, true);
        }
        if ((dirtyFlags & 0xd0a0L) != 0) {

            BindingAdapters.bindLevel(this.levelText, liveLevel, isReplayAvailable, showCountLabel);
        }
        if ((dirtyFlags & 0xc800L) != 0) {

            // A null subtitle, from a missing player or an unset field, is passed on as is.
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
    }

    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        StreamObservables streamer = this.player;
        // streamer != null
        boolean streamerJavaLangObjectNull = false;

        // The player is read once into a local, so a concurrent setPlayer cannot change it between
        // the null check and the post.
        streamerJavaLangObjectNull = (streamer) != (null);
        // Source 1 comes from the divider and posts FOLLOW; source 2 comes from the thumbnail and
        // posts VIEWER_CLOSE. Any other id does nothing.
        switch(sourceId) {
            case 1: {
                // Without a player, the tap is dropped and nothing is posted.
                if(streamerJavaLangObjectNull) {
                    EventBus.getDefault().post(new HeaderViewController.HeaderEvent(HeaderViewController.HeaderEvent.HeaderEventType.FOLLOW));
                }
                break;
            }
            case 2: {
                if(streamerJavaLangObjectNull) {
                    EventBus.getDefault().post(new HeaderViewController.HeaderEvent(HeaderViewController.HeaderEvent.HeaderEventType.VIEWER_CLOSE));
                }
                break;
            }
        }
    }

}
