/*
 * Binds a direct-message chat screen layout to a ChatListViewModel header model, a
 * ChatRoomClickListener and a MenuListener, plus two included layouts held as menuBinding and
 * searchBinding. Setters and observable change callbacks only OR bits into mDirtyFlags and request
 * a rebind. executeBindings later takes and clears those bits under the lock, reads the observable
 * values it needs, derives visibilities, a text color and formatted text, and applies each result
 * only when a bit it depends on is set. Clicks on eight views go through ClickListener objects
 * into onItemClick, which forwards to the room view model read at click time. invalidateAll,
 * hasPendingBindings and setLifecycleOwner are also passed on to the two included bindings.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.component.InterruptFrameLayout;
import com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener;
import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.ui.dm.chatlist.ChatListViewModel;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.UserStatus;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.util.BindingAdapters;
import com.linecorp.live.R;

/**
 * Implementing ItemClickListener lets this one object receive all eight click sources and tell
 * them apart by the integer id each ClickListener carries.
 */
public final class DmChatBinding extends DmRoomBinding implements ClickListener.ItemClickListener {

    /**
     * Tells mapBindings that the view in slot 1 hosts two included layouts, whose bindings land in
     * slots 18 and 19 of the 29-slot bindings array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views located by resource id rather than by binding tag, each sent to a fixed slot from 20
     * to 28; they are handed to the superclass but receive no bound data here.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The count 29 must equal the slot count passed to mapBindings in the public constructor,
        // or the slot indexes used below would not line up.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(29);
        sIncludes.setIncludes(1, 
            new String[] {"dm_chat_title_layout", "load_data_state_layout"},
            new int[] {18, 19},
            new int[] {com.linecorp.live.R.layout.dm_chat_title_layout, com.linecorp.live.R.layout.load_data_state_layout});
        // Each put pairs a view id with the array slot the private constructor casts; changing a
        // slot number here requires the matching cast there to change too.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.linecorp.live.R.id.gift_group_container, 20);
        sViewsWithIds.put(com.linecorp.live.R.id.group_container, 21);
        sViewsWithIds.put(com.linecorp.live.R.id.bottom_barrier, 22);
        sViewsWithIds.put(com.linecorp.live.R.id.top_divider, 23);
        sViewsWithIds.put(com.linecorp.live.R.id.bottom_divider, 24);
        sViewsWithIds.put(com.linecorp.live.R.id.recycler_view_container, 25);
        sViewsWithIds.put(com.linecorp.live.R.id.benefitNoti, 26);
        sViewsWithIds.put(com.linecorp.live.R.id.gift_container, 27);
        sViewsWithIds.put(com.linecorp.live.R.id.gift_ani_container, 28);
    }

    /**
     * Bits 0x1 to 0x2000 mark observable changes by local field id (bit = 1 << id), 0x4000, 0x8000
     * and 0x10000 mark the three setters, and 0x20000 marks a full invalidate. Bits above that are
     * set only inside executeBindings on a local copy, to record which way a boolean went. The
     * starting value -1 makes hasPendingBindings true until the constructor's invalidateAll
     * replaces it with 0x20000.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback6;
    /**
     * Each listener is created once in the constructor and attached to its view only on a full
     * rebind, since the objects never change afterwards.
     */
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback5;
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback7;
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback3;
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback1;
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback2;
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback4;
    @Nullable
    private final View.OnClickListener mAndroidxDatabindingCallback8;

    /**
     * Walks the root view tree once to fill the 29-slot array, then delegates so the superclass
     * fields can be filled from it.
     */
    public DmChatBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    /**
     * Every cast must match the view type found at that slot; a mismatch throws ClassCastException
     * while the binding is being built.
     */
    private DmChatBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (TextView) bindings[9] /* avatar */
            , (ConstraintLayout) bindings[7] /* acceptLayout */
            , (TextView) bindings[26] /* benefitNoti */
            , (ConstraintLayout) bindings[13] /* bottomLayout */
            , (TextView) bindings[14] /* blockMessageText */
            , (Barrier) bindings[22] /* bottomBarrier */
            , (View) bindings[24] /* bottomDivider */
            , (FrameLayout) bindings[0] /* chatLayout */
            , (TextView) bindings[8] /* badge */
            , (ImageView) bindings[5] /* countText */
            , (FrameLayout) bindings[28] /* giftAniContainer */
            , (ImageView) bindings[3] /* dateText */
            , (FrameLayout) bindings[27] /* giftContainer */
            , (LinearLayout) bindings[20] /* groupContainer */
            , (ConstraintLayout) bindings[21] /* headerLayout */
            , (DmItemBinding3) bindings[19] /* loadDataState */
            , (EditText) bindings[4] /* timeText */
            , (ConstraintLayout) bindings[2] /* menuIcon */
            , (ConstraintLayout) bindings[1] /* listLayout */
            , (TextView) bindings[11] /* countLayout */
            , (TextView) bindings[10] /* emptyText */
            , (TextView) bindings[12] /* contentLayout */
            , (TextView) bindings[16] /* loadingLayout */
            , (RecyclerView) bindings[17] /* messageList */
            , (InterruptFrameLayout) bindings[25] /* recyclerViewContainer */
            , (TextView) bindings[6] /* nameText */
            , (DmItemMenuBinding) bindings[18] /* dmChatTitle */
            , (View) bindings[23] /* topDivider */
            , (TextView) bindings[15] /* statusText */
            );
        // The tags that located these views during mapping are cleared once the views sit in
        // fields, leaving each view's tag free for other use.
        this.title.setTag(null);
        this.contentLayout.setTag(null);
        this.headerLayout.setTag(null);
        this.emptyText.setTag(null);
        this.loadingLayout.setTag(null);
        this.nameText.setTag(null);
        this.avatar.setTag(null);
        this.menuIcon.setTag(null);
        this.searchInput.setTag(null);
        this.hintText.setTag(null);
        this.dateText.setTag(null);
        this.timeText.setTag(null);
        this.countText.setTag(null);
        this.messageList.setTag(null);
        this.statusText.setTag(null);
        this.listLayout.setTag(null);
        this.bottomLayout.setTag(null);
        this.badge.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mAndroidxDatabindingCallback6 = new ClickListener(this, 6);
        // Together with the listener built just above for id 6, eight listeners exist, each
        // carrying the source id that onItemClick switches on.
        mAndroidxDatabindingCallback5 = new ClickListener(this, 5);
        mAndroidxDatabindingCallback7 = new ClickListener(this, 7);
        mAndroidxDatabindingCallback3 = new ClickListener(this, 3);
        mAndroidxDatabindingCallback1 = new ClickListener(this, 1);
        mAndroidxDatabindingCallback2 = new ClickListener(this, 2);
        mAndroidxDatabindingCallback4 = new ClickListener(this, 4);
        mAndroidxDatabindingCallback8 = new ClickListener(this, 8);
        // Schedules the first full bind; until then no view shows model data or has a click
        // listener.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough because 0x20000 is part of every mask
                // that executeBindings tests, so it covers any bits that were already pending.
                mDirtyFlags = 0x20000L;
        }
        // The included layouts are invalidated as well, so a full rebind also reaches their views
        // when executeBindingsOn runs at the end of executeBindings.
        menuBinding.invalidateAll();
        searchBinding.invalidateAll();
        requestRebind();
    }

    /**
     * Reports true when this binding has any dirty bit or when either included binding still has
     * work pending; the flags are read under the same lock the setters use.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (menuBinding.hasPendingBindings()) {
            return true;
        }
        if (searchBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Routes a variable id to its typed setter, and the cast throws if the object has the wrong
     * type. Any id other than 7, 4 or 23 returns false and leaves the binding unchanged, which
     * tells the caller the layout has no such variable.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setRoomViewModel((ChatRoomClickListener) variable);
        }
        else if (4 == variableId) {
            setHeaderModel((ChatListViewModel) variable);
        }
        else if (23 == variableId) {
            setEventHandler((MenuListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The click handlers read this field at the moment a click arrives, so a new room view model
     * takes effect on the next click without any views being rebound.
     */
    @Override
    public final void setRoomViewModel(@Nullable ChatRoomClickListener roomViewModel) {
        this.roomViewModel = roomViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Bit 0x8000 is in nearly every mask of executeBindings, so a new header model makes the next
     * pass re-read and re-register each observable it exposes. That moves the change listeners
     * from the old model's observables to the new ones.
     */
    @Override
    public final void setHeaderModel(@Nullable ChatListViewModel headerModel) {
        this.headerModel = headerModel;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Bit 0x10000 is tested only by the 0x30000 mask, which passes the handler on to menuBinding;
     * no view of this layout uses it directly.
     */
    @Override
    public final void setEventHandler(@Nullable MenuListener eventHandler) {
        this.eventHandler = eventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    /**
     * Passing the same owner to both included bindings keeps their lifecycle-aware observation in
     * step with this binding.
     */
    @Override
    public final void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        menuBinding.setLifecycleOwner(lifecycleOwner);
        searchBinding.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the id under which an observable was registered; ids 0 to 5 and 8 to 13
     * match the updateRegistration calls in executeBindings. Returning true means a dirty bit was
     * set and a rebind is needed; unknown ids return false.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // For example, canSend.set(false) arrives as local id 0 and sets bit 0x1. The next pass
        // then matches mask 0x28001 and updates statusText.
        switch (localFieldId) {
            case 0 :
                return onChangeHeaderModelCanSend(fieldId);
            case 1 :
                return onChangeHeaderModelIsEmpty(fieldId);
            case 2 :
                return onChangeHeaderModelNeedAccept(fieldId);
            case 3 :
                return onChangeHeaderModelIsOfficialAccount(fieldId);
            case 4 :
                return onChangeHeaderModelViewState(fieldId);
            case 5 :
                return onChangeHeaderModelIsDeleted(fieldId);
            case 6 :
                return onChangeMenuBinding(fieldId);
            case 7 :
                return onChangeRoomViewModel(fieldId);
            case 8 :
                return onChangeHeaderModelPageStateTitle(fieldId);
            case 9 :
                return onChangeHeaderModelIsHotline(fieldId);
            case 10 :
                return onChangeHeaderModelPenaltyInfo(fieldId);
            case 11 :
                return onChangeHeaderModelIsDeleted2(fieldId);
            case 12 :
                return onChangeHeaderModelIsVisible(fieldId);
            case 13 :
                return onChangeHeaderModelHasPenalty(fieldId);
        }
        return false;
    }
    /**
     * Each handler below follows the same pattern: only field id 0, a change of the whole
     * observable, sets its bit, and any other field id returns false with the flags untouched.
     */
    private boolean onChangeHeaderModelCanSend(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelIsEmpty(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelNeedAccept(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelIsOfficialAccount(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelViewState(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * isDeleted is registered twice, under id 5 and id 11, because its two uses are applied under
     * separate masks: id 5 drives hintText and id 11 drives title, nameText's color and the
     * listLayout decision.
     */
    private boolean onChangeHeaderModelIsDeleted(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMenuBinding(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRoomViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * The page-state title is watched through the nested object returned by getPageState, so a
     * change to the title alone reformats dateText and timeText without a full rebind.
     */
    private boolean onChangeHeaderModelPageStateTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelIsHotline(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelPenaltyInfo(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelIsDeleted2(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelIsVisible(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderModelHasPenalty(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives while views are
        // being updated sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the fields once keeps one pass on a single model and handler even if a setter
        // replaces them meanwhile.
        ChatListViewModel headerModel = this.headerModel;
        MenuListener eventHandler = this.eventHandler;
        int acceptLayoutVisibility = 0;
        boolean headerModelIsOfficialAccountGetValue = false;
        int avatarVisibility = 0;
        boolean headerModelIsDeletedGetValue = false;
        boolean headerModelIsVisibleGetValue = false;
        int nameTextVisibility = 0;
        boolean headerModelCanSendGetValue = false;
        boolean headerModelIsEmptyGetValue = false;
        int dateTextVisibility = 0;
        int statusTextVisibility = 0;
        LoadStateHolder headerModelLoadState = null;
        int messageListVisibility = 0;
        ActionBarViewState headerModelPageState = null;
        UserStatus headerModelViewStateGetValue = null;
        int badgeTextColor = 0;
        int loadingLayoutVisibility = 0;
        String headerModelPenaltyInfoGetValue = null;
        ObservableBoolean headerModelHasPenalty = null;
        boolean headerModelHasPenaltyGetValue = false;
        ObservableBoolean headerModelIsOfficialAccount = null;
        ObservableBoolean headerModelIsDeleted = null;
        int countLayoutVisibility = 0;
        ObservableBoolean headerModelNeedAccept = null;
        boolean headerModelNeedAcceptGetValue = false;
        String headerModelPageStateTitleGetValue = null;

        // 0x2bf3f covers every header-model input plus the setter and invalidate bits, so this
        // whole block is skipped when only the event handler changed.
        if ((dirtyFlags & 0x2bf3fL) != 0) {
                // The page state is read only under the title mask, but that mask includes every
                // bit of 0x28000, so it has always been read whenever the included bindings are
                // given it further down.
                if ((dirtyFlags & 0x28100L) != 0) {
                        if (headerModel != null) {
                            // read headerModel.pageState
                            headerModelPageState = headerModel.getPageState();
                        }
                        ObservableField<String> headerModelPageStateTitle = null;
                        if (headerModelPageState != null) {
                            // read headerModel.pageState.title
                            headerModelPageStateTitle = headerModelPageState.getTitle();
                        }
                        // Registering under id 8 (with null clearing it) routes later title
                        // changes to onFieldChange; without it, later edits to the title would not
                        // reach the views.
                        updateRegistration(8, headerModelPageStateTitle);
                        if (headerModelPageStateTitle != null) {
                            // read headerModel.pageState.title.get
                            headerModelPageStateTitleGetValue = headerModelPageStateTitle.get();
                        }
                }
                // With no header model, canSend stays false, so statusText ends up disabled and
                // GONE.
                long canSendFlags = dirtyFlags & 0x28001L;
                if (canSendFlags != 0) {
                        ObservableBoolean headerModelCanSend = null;
                        if (headerModel != null) {
                            // read headerModel.canSend
                            headerModelCanSend = headerModel.getCanSend();
                        }
                        updateRegistration(0, headerModelCanSend);
                        if (headerModelCanSend != null) {
                            // read headerModel.canSend.get
                            headerModelCanSendGetValue = headerModelCanSend.get();
                        }
                    // Bits above 0x20000 set during a pass record which branch a boolean took;
                    // later steps test them to decide whether another value still has to be read.
                    if (canSendFlags != 0) {
                        if (headerModelCanSendGetValue) {
                                dirtyFlags |= 0x200000000L;
                        }
                        else {
                                dirtyFlags |= 0x100000000L;
                        }
                    }
                        // read headerModel.canSend.get ? View.VISIBLE : View.GONE
                        nameTextVisibility = ((headerModelCanSendGetValue) ? (View.VISIBLE) : (View.GONE));
                }
                if ((dirtyFlags & 0x28002L) != 0) {
                        ObservableBoolean headerModelIsEmpty = null;
                        if (headerModel != null) {
                            // read headerModel.isEmpty
                            headerModelIsEmpty = headerModel.isEmpty();
                        }
                        // isEmpty is registered and read but turned into no visibility; its value
                        // sets whether searchInput shows a cursor.
                        updateRegistration(1, headerModelIsEmpty);
                        if (headerModelIsEmpty != null) {
                            // read headerModel.isEmpty.get
                            headerModelIsEmptyGetValue = headerModelIsEmpty.get();
                        }
                }
                // needAccept true makes contentLayout VISIBLE; false or a missing model makes it
                // GONE.
                long needAcceptFlags = dirtyFlags & 0x28004L;
                if (needAcceptFlags != 0) {
                        if (headerModel != null) {
                            // read headerModel.needAccept
                            headerModelNeedAccept = headerModel.getNeedAccept();
                        }
                        updateRegistration(2, headerModelNeedAccept);
                        if (headerModelNeedAccept != null) {
                            // read headerModel.needAccept.get
                            headerModelNeedAcceptGetValue = headerModelNeedAccept.get();
                        }
                    if (needAcceptFlags != 0) {
                        if (headerModelNeedAcceptGetValue) {
                                dirtyFlags |= 0x800000000L;
                        }
                        else {
                                dirtyFlags |= 0x400000000L;
                        }
                    }
                        // read headerModel.needAccept.get ? View.VISIBLE : View.GONE
                        acceptLayoutVisibility = ((headerModelNeedAcceptGetValue) ? (View.VISIBLE) : (View.GONE));
                }
                if ((dirtyFlags & 0x28008L) != 0) {
                        if (headerModel != null) {
                            // read headerModel.isOfficialAccount
                            headerModelIsOfficialAccount = headerModel.isOfficialAccount();
                        }
                        updateRegistration(3, headerModelIsOfficialAccount);
                        if (headerModelIsOfficialAccount != null) {
                            // read headerModel.isOfficialAccount.get
                            headerModelIsOfficialAccountGetValue = headerModelIsOfficialAccount.get();
                        }
                    if ((dirtyFlags & 0x400040000000L) != 0) {
                        if (headerModelIsOfficialAccountGetValue) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                    }
                    // Official accounts hide menuIcon (GONE); other accounts, or no model at all,
                    // leave it VISIBLE.
                    if ((dirtyFlags & 0x28008L) != 0) {
                        if (headerModelIsOfficialAccountGetValue) {
                                dirtyFlags |= 0x20000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000L;
                        }
                    }
                        // read headerModel.isOfficialAccount.get ? View.GONE : View.VISIBLE
                        dateTextVisibility = ((headerModelIsOfficialAccountGetValue) ? (View.GONE) : (View.VISIBLE));
                }
                // The UserStatus value is passed as is to bindBlockMessage for emptyText, and may
                // be null when the model or the field is missing.
                if ((dirtyFlags & 0x28010L) != 0) {
                        ObservableField<UserStatus> headerModelViewState = null;
                        if (headerModel != null) {
                            // read headerModel.viewState
                            headerModelViewState = headerModel.getViewState();
                        }
                        updateRegistration(4, headerModelViewState);
                        if (headerModelViewState != null) {
                            // read headerModel.viewState.get
                            headerModelViewStateGetValue = headerModelViewState.get();
                        }
                }
                long isDeletedFlags = dirtyFlags & 0x28020L;
                if (isDeletedFlags != 0) {
                        ObservableBoolean headerModelIsDeleted1 = null;
                        if (headerModel != null) {
                            // read headerModel.isDeleted
                            headerModelIsDeleted1 = headerModel.isDeleted();
                        }
                        updateRegistration(5, headerModelIsDeleted1);
                        // Kept in its own local so this id-5 reading cannot disturb the id-11
                        // value that the listLayout calculation uses later.
                        boolean headerModelIsDeletedGetValue1 = false;
                        if (headerModelIsDeleted1 != null) {
                            // read headerModel.isDeleted.get
                            headerModelIsDeletedGetValue1 = headerModelIsDeleted1.get();
                        }
                    if (isDeletedFlags != 0) {
                        if (headerModelIsDeletedGetValue1) {
                                dirtyFlags |= 0x20000000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000000L;
                        }
                    }
                        // read headerModel.isDeleted.get ? View.GONE : View.VISIBLE
                        countLayoutVisibility = ((headerModelIsDeletedGetValue1) ? (View.GONE) : (View.VISIBLE));
                }
                // loadState is read as a plain value with no registration, so it only reaches
                // searchBinding again when the header model is replaced or everything is
                // invalidated.
                if ((dirtyFlags & 0x28000L) != 0 && headerModel != null) {
                        // read headerModel.loadState
                        headerModelLoadState = headerModel.getLoadState();
                }
                if ((dirtyFlags & 0x28400L) != 0) {
                        ObservableField<String> headerModelPenaltyInfo = null;
                        if (headerModel != null) {
                            // read headerModel.penaltyInfo
                            headerModelPenaltyInfo = headerModel.getPenaltyInfo();
                        }
                        updateRegistration(10, headerModelPenaltyInfo);
                        if (headerModelPenaltyInfo != null) {
                            // read headerModel.penaltyInfo.get
                            headerModelPenaltyInfoGetValue = headerModelPenaltyInfo.get();
                        }
                }
                // This id-11 value drives three results: title visibility, nameText's text color
                // and, later, whether listLayout is hidden.
                long isDeleted2Flags = dirtyFlags & 0x28800L;
                if (isDeleted2Flags != 0) {
                        if (headerModel != null) {
                            // read headerModel.isDeleted
                            headerModelIsDeleted = headerModel.isDeleted();
                        }
                        updateRegistration(11, headerModelIsDeleted);
                        if (headerModelIsDeleted != null) {
                            // read headerModel.isDeleted.get
                            headerModelIsDeletedGetValue = headerModelIsDeleted.get();
                        }
                    if (isDeleted2Flags != 0) {
                        if (headerModelIsDeletedGetValue) {
                                dirtyFlags = dirtyFlags | 0x2000000000L | 0x80000000000L;
                        }
                        else {
                                dirtyFlags = dirtyFlags | 0x1000000000L | 0x40000000000L;
                        }
                    }
                        // read headerModel.isDeleted.get ? View.GONE : View.VISIBLE
                        avatarVisibility = ((headerModelIsDeletedGetValue) ? (View.GONE) : (View.VISIBLE));
                        // For example, isDeleted true picks chat_btn_enable and hides title, while
                        // false picks chat_btn_disable and shows it; the color is resolved against
                        // badge but applied to nameText.
                        badgeTextColor = getColorFromResource(badge, headerModelIsDeletedGetValue ? R.color.chat_btn_enable : R.color.chat_btn_disable);
                }
                // 0x2ba0c is the widest mask because isVisible feeds messageList, badge,
                // headerLayout and the listLayout decision, each of which depends on a different
                // set of other inputs.
                if ((dirtyFlags & 0x2ba0cL) != 0) {
                        ObservableBoolean headerModelIsVisible = null;
                        if (headerModel != null) {
                            // read headerModel.isVisible
                            headerModelIsVisible = headerModel.isVisible();
                        }
                        updateRegistration(12, headerModelIsVisible);
                        if (headerModelIsVisible != null) {
                            // read headerModel.isVisible.get
                            headerModelIsVisibleGetValue = headerModelIsVisible.get();
                        }
                    // Each mask here belongs to one consumer of isVisible; the false-side bits
                    // 0x400000000000 and 0x1000000000000 are what later make the official-account
                    // and hasPenalty values be read.
                    if ((dirtyFlags & 0x29000L) != 0) {
                        if (headerModelIsVisibleGetValue) {
                                dirtyFlags = dirtyFlags | 0x200000L | 0x800000L;
                        }
                        else {
                                dirtyFlags = dirtyFlags | 0x100000L | 0x400000L;
                        }
                    }
                    if ((dirtyFlags & 0x29208L) != 0) {
                        if (headerModelIsVisibleGetValue) {
                                dirtyFlags |= 0x800000000000L;
                        }
                        else {
                                dirtyFlags |= 0x400000000000L;
                        }
                    }
                    if ((dirtyFlags & 0x2ba0cL) != 0) {
                        if (headerModelIsVisibleGetValue) {
                                dirtyFlags |= 0x2000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x1000000000000L;
                        }
                    }
                    // INVISIBLE keeps messageList's space in the layout while it is hidden; badge
                    // is VISIBLE under the same condition and GONE otherwise.
                    if ((dirtyFlags & 0x29000L) != 0) {
                        // read headerModel.isVisible.get ? View.INVISIBLE : View.VISIBLE
                        messageListVisibility = ((headerModelIsVisibleGetValue) ? (View.INVISIBLE) : (View.VISIBLE));
                        // read headerModel.isVisible.get ? View.VISIBLE : View.GONE
                        statusTextVisibility = ((headerModelIsVisibleGetValue) ? (View.VISIBLE) : (View.GONE));
                    }
                }
                // hasPenalty true shows countText, which also receives the penalty text; false
                // hides it.
                long hasPenaltyFlags = dirtyFlags & 0x2a000L;
                if (hasPenaltyFlags != 0) {
                        if (headerModel != null) {
                            // read headerModel.hasPenalty
                            headerModelHasPenalty = headerModel.getHasPenalty();
                        }
                        updateRegistration(13, headerModelHasPenalty);
                        if (headerModelHasPenalty != null) {
                            // read headerModel.hasPenalty.get
                            headerModelHasPenaltyGetValue = headerModelHasPenalty.get();
                        }
                    if (hasPenaltyFlags != 0) {
                        if (headerModelHasPenaltyGetValue) {
                                dirtyFlags |= 0x2000000L;
                        }
                        else {
                                dirtyFlags |= 0x1000000L;
                        }
                    }
                        // read headerModel.hasPenalty.get ? View.VISIBLE : View.GONE
                        loadingLayoutVisibility = ((headerModelHasPenaltyGetValue) ? (View.VISIBLE) : (View.GONE));
                }
        }
        // When isVisible is false, the OR expressions below need isOfficialAccount and hasPenalty
        // even if those did not change. For example, if only isVisible flipped to false (bit
        // 0x1000), the 0x28008 and 0x2a000 blocks were skipped and both values are still false by
        // default, so they are read here.
        if ((dirtyFlags & 0x1400000000000L) != 0) {
            if ((dirtyFlags & 0x400000000000L) != 0) {
                    if (headerModel != null) {
                        // read headerModel.isOfficialAccount
                        headerModelIsOfficialAccount = headerModel.isOfficialAccount();
                    }
                    updateRegistration(3, headerModelIsOfficialAccount);
                    if (headerModelIsOfficialAccount != null) {
                        // read headerModel.isOfficialAccount.get
                        headerModelIsOfficialAccountGetValue = headerModelIsOfficialAccount.get();
                    }
                if ((dirtyFlags & 0x400040000000L) != 0) {
                    if (headerModelIsOfficialAccountGetValue) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                if ((dirtyFlags & 0x28008L) != 0) {
                    if (headerModelIsOfficialAccountGetValue) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1000000000000L) != 0) {
                    if (headerModel != null) {
                        // read headerModel.hasPenalty
                        headerModelHasPenalty = headerModel.getHasPenalty();
                    }
                    updateRegistration(13, headerModelHasPenalty);
                    if (headerModelHasPenalty != null) {
                        // read headerModel.hasPenalty.get
                        headerModelHasPenaltyGetValue = headerModelHasPenalty.get();
                    }
                if ((dirtyFlags & 0x2a000L) != 0) {
                    if (headerModelHasPenaltyGetValue) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
            }
        }
        // headerModel.isVisible.get || headerModel.hasPenalty.get
        boolean isVisibleOrHasPenalty = false;
        // Short-circuit value: when isVisible is true, hasPenalty's current value does not matter.
        long isVisibleOrHasPenaltyFlags = dirtyFlags & 0x2ba0cL;
        if (isVisibleOrHasPenaltyFlags != 0) {
            isVisibleOrHasPenalty = headerModelIsVisibleGetValue || headerModelHasPenaltyGetValue;
            if (isVisibleOrHasPenaltyFlags != 0) {
                if (isVisibleOrHasPenalty) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
        }
        // Bit 0x40000000 means the OR above came out false, so the menu decision now depends on
        // the official-account value, which is read here if it has not been read yet.
        if ((dirtyFlags & 0x40000000L) != 0) {
                if (headerModel != null) {
                    // read headerModel.isOfficialAccount
                    headerModelIsOfficialAccount = headerModel.isOfficialAccount();
                }
                updateRegistration(3, headerModelIsOfficialAccount);
                if (headerModelIsOfficialAccount != null) {
                    // read headerModel.isOfficialAccount.get
                    headerModelIsOfficialAccountGetValue = headerModelIsOfficialAccount.get();
                }
            if ((dirtyFlags & 0x400040000000L) != 0) {
                if (headerModelIsOfficialAccountGetValue) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0x28008L) != 0) {
                if (headerModelIsOfficialAccountGetValue) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
        }
        // headerModel.isOfficialAccount.get && !headerModel.isHotline.get
        boolean officialAccountNotHotline = false;
        // The hotline value is fetched only when the account was found to be official and some
        // consumer needs it; a missing isHotline observable counts as not a hotline.
        if ((dirtyFlags & 0x8000000L) != 0) {
                ObservableBoolean headerModelIsHotline = null;
                if (headerModel != null) {
                    // read headerModel.isHotline
                    headerModelIsHotline = headerModel.isHotline();
                }
                updateRegistration(9, headerModelIsHotline);
                officialAccountNotHotline = headerModelIsHotline != null ? !headerModelIsHotline.get() : true;
        }
        // Forces the result to false unless a consumer asked for it and the account is official.
        // For example, isVisible true leaves both request bits unset, so hotline status is
        // ignored.
        if ((dirtyFlags & 0x400040000000L) == 0 || !headerModelIsOfficialAccountGetValue) {
            officialAccountNotHotline = false;
        }
        // First part of the listLayout decision: hidden when visible, penalised, or an official
        // account that is not a hotline.
        boolean menuHiddenByState = false;
        long menuHiddenByStateFlags = dirtyFlags & 0x2ba0cL;
        if (menuHiddenByStateFlags != 0) {
            menuHiddenByState = isVisibleOrHasPenalty || officialAccountNotHotline;
            if (menuHiddenByStateFlags != 0) {
                if (menuHiddenByState) {
                        dirtyFlags |= 0x8000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000L;
                }
            }
        }
        // headerLayout is shown when isVisible is true or the account is official and not a
        // hotline; for example, isVisible false, official true and hotline false gives VISIBLE,
        // while hotline true gives GONE.
        int bottomLayoutVisibility = 0;
        long bottomLayoutFlags = dirtyFlags & 0x29208L;
        if (bottomLayoutFlags != 0) {
            boolean bottomLayoutShown = headerModelIsVisibleGetValue || officialAccountNotHotline;
            if (bottomLayoutFlags != 0) {
                if (bottomLayoutShown) {
                        dirtyFlags |= 0x8000000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000000L;
                }
            }
            bottomLayoutVisibility = ((bottomLayoutShown) ? (View.VISIBLE) : (View.GONE));
        }
        // Bit 0x4000000000 means nothing so far hides the menu, so isDeleted decides next and is
        // read here if needed.
        if ((dirtyFlags & 0x4000000000L) != 0) {
                if (headerModel != null) {
                    // read headerModel.isDeleted
                    headerModelIsDeleted = headerModel.isDeleted();
                }
                updateRegistration(11, headerModelIsDeleted);
                if (headerModelIsDeleted != null) {
                    // read headerModel.isDeleted.get
                    headerModelIsDeletedGetValue = headerModelIsDeleted.get();
                }
            if ((dirtyFlags & 0x28800L) != 0) {
                if (headerModelIsDeletedGetValue) {
                        dirtyFlags = dirtyFlags | 0x2000000000L | 0x80000000000L;
                }
                else {
                        dirtyFlags = dirtyFlags | 0x1000000000L | 0x40000000000L;
                }
            }
        }
        boolean menuHiddenOrDeleted = false;
        long menuHiddenOrDeletedFlags = dirtyFlags & 0x2ba0cL;
        if (menuHiddenOrDeletedFlags != 0) {
            menuHiddenOrDeleted = menuHiddenByState || headerModelIsDeletedGetValue;
            if (menuHiddenOrDeletedFlags != 0) {
                if (menuHiddenOrDeleted) {
                        dirtyFlags |= 0x200000000000L;
                }
                else {
                        dirtyFlags |= 0x100000000000L;
                }
            }
        }
        // Bit 0x100000000000 means the menu is still not hidden, so needAccept is read as the last
        // input.
        if ((dirtyFlags & 0x100000000000L) != 0) {
                if (headerModel != null) {
                    // read headerModel.needAccept
                    headerModelNeedAccept = headerModel.getNeedAccept();
                }
                updateRegistration(2, headerModelNeedAccept);
                if (headerModelNeedAccept != null) {
                    // read headerModel.needAccept.get
                    headerModelNeedAcceptGetValue = headerModelNeedAccept.get();
                }
            if ((dirtyFlags & 0x28004L) != 0) {
                if (headerModelNeedAcceptGetValue) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }
        }
        // listLayout is GONE if any of isVisible, hasPenalty, official-and-not-hotline, isDeleted
        // or needAccept holds; for example, only needAccept true still gives GONE, and all false
        // gives VISIBLE.
        int menuIconVisibility = 0;
        long menuIconFlags = dirtyFlags & 0x2ba0cL;
        if (menuIconFlags != 0) {
            boolean menuIconHidden = menuHiddenOrDeleted || headerModelNeedAcceptGetValue;
            if (menuIconFlags != 0) {
                if (menuIconHidden) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            menuIconVisibility = ((menuIconHidden) ? (View.GONE) : (View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x20000L) != 0) {
            this.title.setOnClickListener(mAndroidxDatabindingCallback6);
            this.nameText.setOnClickListener(mAndroidxDatabindingCallback5);
            this.avatar.setOnClickListener(mAndroidxDatabindingCallback3);
            this.menuIcon.setOnClickListener(mAndroidxDatabindingCallback1);
            this.searchInput.setOnClickListener(mAndroidxDatabindingCallback2);
            this.hintText.setOnClickListener(mAndroidxDatabindingCallback7);
            this.statusText.setOnClickListener(mAndroidxDatabindingCallback4);
            this.badge.setOnClickListener(mAndroidxDatabindingCallback8);
        }
        if ((dirtyFlags & 0x28800L) != 0) {
            this.title.setVisibility(avatarVisibility);
            this.nameText.setTextColor(badgeTextColor);
        }
        if ((dirtyFlags & 0x28004L) != 0) {
            this.contentLayout.setVisibility(acceptLayoutVisibility);
        }
        if ((dirtyFlags & 0x29208L) != 0) {
            this.headerLayout.setVisibility(bottomLayoutVisibility);
        }
        if ((dirtyFlags & 0x28010L) != 0) {
            BindingAdapters.bindBlockMessage(this.emptyText, headerModelViewStateGetValue);
        }
        if ((dirtyFlags & 0x28008L) != 0) {
            this.menuIcon.setVisibility(dateTextVisibility);
        }
        // Both included bindings receive their variables here, then run their own bindings at the
        // end of this pass.
        if ((dirtyFlags & 0x28000L) != 0) {
            this.searchBinding.setMemberViewModel(headerModelLoadState);
            this.searchBinding.setDmViewModel(headerModel);
            this.menuBinding.setViewModel(headerModelPageState);
        }
        // The cursor shows only while isEmpty is true; with no model it is hidden.
        if ((dirtyFlags & 0x28002L) != 0) {
            this.searchInput.setCursorVisible(headerModelIsEmptyGetValue);
        }
        if ((dirtyFlags & 0x2ba0cL) != 0) {
            this.listLayout.setVisibility(menuIconVisibility);
        }
        if ((dirtyFlags & 0x28020L) != 0) {
            this.hintText.setVisibility(countLayoutVisibility);
        }
        // Both format strings take the page-state title as their argument; with no page state the
        // title passed is null.
        if ((dirtyFlags & 0x28100L) != 0) {
            BindingAdapters.bindTextFormat(this.dateText, this.dateText.getResources().getString(R.string.liveglobal_usermessage_popupdesc_allowusertosendmessage), headerModelPageStateTitleGetValue);
            BindingAdapters.bindTextFormat(this.timeText, this.timeText.getResources().getString(R.string.liveglobal_usermesage_popupdesc_userwantstosendmessage), headerModelPageStateTitleGetValue);
        }
        if ((dirtyFlags & 0x28400L) != 0) {
            TextViewBindingAdapter.setText(this.countText, headerModelPenaltyInfoGetValue);
        }
        if ((dirtyFlags & 0x2a000L) != 0) {
            this.countText.setVisibility(loadingLayoutVisibility);
        }
        if ((dirtyFlags & 0x29000L) != 0) {
            this.messageList.setVisibility(messageListVisibility);
            this.badge.setVisibility(statusTextVisibility);
        }
        // canSend drives both the enabled state and the visibility of statusText, so a view that
        // cannot send is also removed from layout.
        if ((dirtyFlags & 0x28001L) != 0) {
            this.statusText.setEnabled(headerModelCanSendGetValue);
            this.statusText.setVisibility(nameTextVisibility);
        }
        if ((dirtyFlags & 0x30000L) != 0) {
            this.menuBinding.setEventHandler(eventHandler);
        }
        // Runs the included bindings after this one, so the variables set above are applied in the
        // same pass rather than on a later frame.
        executeBindingsOn(menuBinding);
        executeBindingsOn(searchBinding);
    }

    /**
     * Every case reads roomViewModel once into a local and calls it only when non-null, so a
     * click with no room view model does nothing. The source ids map as follows: 1 dateText, 2
     * timeText, 3 countText, 4 nameText, 5 badge, 6 avatar, 7 countLayout, 8 statusText.
     */
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the fixed id given to each ClickListener in the constructor; an id with no
        // case falls through and the click is ignored.
        switch(sourceId) {
            // Id 6 is the listener attached to title, forwarded as an accept.
            case 6: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickAccept(callbackArg_0);
                }
                break;
            }
            // Id 5 is the listener attached to nameText, forwarded as a delete of the chat room.
            case 5: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickDeleteChatRoom(callbackArg_0);
                }
                break;
            }
            // Id 7 is the listener attached to hintText, forwarded as manage.
            case 7: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickManage(callbackArg_0);
                }
                break;
            }
            // Id 3 is the listener attached to avatar, forwarded as sending an image.
            case 3: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickSendImageButton(callbackArg_0);
                }
                break;
            }
            // Id 1 is the listener attached to menuIcon, forwarded as sending a gift.
            case 1: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickSendGiftButton(callbackArg_0);
                }
                break;
            }
            // Id 2 is the listener attached to searchInput, forwarded as an edit-text click.
            case 2: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickEditText(callbackArg_0);
                }
                break;
            }
            // Id 4 is the listener attached to statusText, forwarded as sending text; statusText
            // is disabled while canSend is false.
            case 4: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickSendTextButton(callbackArg_0);
                }
                break;
            }
            // Id 8 is the listener attached to badge, forwarded as unblock.
            case 8: {
                // localize variables for thread safety
                com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener roomViewModel = this.roomViewModel;
                // roomViewModel != null
                boolean roomViewModelJavaLangObjectNull = false;
                roomViewModelJavaLangObjectNull = (roomViewModel) != (null);
                if (roomViewModelJavaLangObjectNull) {
                    roomViewModel.onClickUnblock(callbackArg_0);
                }
                break;
            }
        }
    }
}
