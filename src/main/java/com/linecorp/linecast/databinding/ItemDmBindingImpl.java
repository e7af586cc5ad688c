/*
 * Binds seven views of a row layout to an ActionBarViewState and sends their clicks to a
 * MenuListener. Setters and observable change callbacks set bits in mDirtyFlags under a lock and
 * request a rebind. executeBindings then takes and clears those bits, re-reads only the
 * observables whose bits are set, re-registers them under local ids 0 to 6, and writes the values
 * into the views. Five ClickListener objects, built once, call onItemClick with source ids 1 to 5,
 * which reads the current stateItem at click time and picks the event method. Bit 0x200 means a
 * full refresh and is part of every mask.
 */
package com.linecorp.linecast.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.util.BindingAdapters;

/**
 * Implements ItemClickListener so each ClickListener built in the constructor can hand its source
 * id back here; firstIcon, secondIcon, thirdIcon, fourthIcon, label, stateItem and summaryItem are
 * declared by ToolbarBinding.
 */
public final class ItemDmBindingImpl extends ToolbarBinding
        implements ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id-only views, mapBindings locates all seven views
        // through their binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Index 5 of the mapped views; it has no superclass field, so it is kept here only to receive
     * a click listener, while mboundView0 above receives the tint background.
     */
    @NonNull
    private final RelativeLayout mboundView5;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback5;
    /**
     * Created in the constructor and attached only when bit 0x200 is set, so each view keeps one
     * listener for the life of the binding.
     */
    @Nullable
    private final View.OnClickListener mCallback3;

    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * Maps the root's tagged views into an array of seven entries, indices 0 to 6; the casts in
     * the private constructor depend on that index layout.
     */
    public ItemDmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * The casts pick views by index and must line up with the parameter order of the superclass
     * constructor, or views get the wrong role or a ClassCastException is thrown.
     */
    private ItemDmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (ImageView) bindings[3]
            , (TextView) bindings[6]
            );
        // Clears the binding tags now that mapBindings has resolved every view from them.
        this.firstIcon.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.secondIcon.setTag(null);
        this.thirdIcon.setTag(null);
        this.fourthIcon.setTag(null);
        this.label.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(this, 1);
        mCallback5 = new ClickListener(this, 5);
        mCallback3 = new ClickListener(this, 3);
        mCallback4 = new ClickListener(this, 4);
        mCallback2 = new ClickListener(this, 2);
        // Sets the full-refresh bit so the first executeBindings reads every observable and
        // attaches the listeners.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: 0x200 is in every mask of executeBindings, so this
                // one bit forces every view update and the listener attachment, and it also
                // replaces the initial -1L when called from the constructor.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one left by an observable change, means executeBindings still
            // has views to update.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 23 and 12 match those passed to notifyPropertyChanged in the two setters; any other
        // id returns false, telling the caller the variable does not belong to this layout.
        if (23 == variableId) {
            setStateItem((MenuListener) variable);
        }
        else if (12 == variableId) {
            setSummaryItem((ActionBarViewState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setStateItem(@Nullable MenuListener stateItem) {
        this.stateItem = stateItem;
        synchronized(this) {
            // Bit 0x80 is in no mask of executeBindings, because the listener is read only inside
            // onItemClick, so a new listener takes effect on the next click without touching any
            // view.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public final void setSummaryItem(@Nullable ActionBarViewState summaryItem) {
        this.summaryItem = summaryItem;
        synchronized(this) {
            // Bit 0x100 is in every observable mask, so a new state makes executeBindings re-read
            // and re-register all seven observables, or drop their registrations when the state is
            // null.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 normal icon, 1 enabled, 2 title,
        // 3 visible, 4 pressed icon, 5 tint color, 6 profile image; any other slot reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeSummaryItemMenuItem1Icon(fieldId);
            case 1 :
                return onChangeSummaryItemMenuItem2Visible(fieldId);
            case 2 :
                return onChangeSummaryItemTitle(fieldId);
            case 3 :
                return onChangeSummaryItemMenuItem1Visible(fieldId);
            case 4 :
                return onChangeSummaryItemMenuItem2Icon(fieldId);
            case 5 :
                return onChangeSummaryItemBackgroundColor(fieldId);
            case 6 :
                return onChangeSummaryItemProfileImage(fieldId);
        }
        return false;
    }
    private boolean onChangeSummaryItemMenuItem1Icon(int fieldId) {
        // fieldId 0 is what ObservableInt, ObservableBoolean and ObservableField report when their
        // value is set, so such a change marks bit 0x1 and returning true schedules a rebind; the
        // six methods below do the same with bits 0x2 to 0x40.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryItemMenuItem2Visible(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryItemTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryItemMenuItem1Visible(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryItemMenuItem2Icon(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryItemBackgroundColor(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryItemProfileImage(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Copies and clears the flags in one locked step, so a change arriving during this pass
        // sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String summaryItemTitle = null;
        int summaryItemBackgroundColor = 0;
        int summaryItemMenuItem2Icon = 0;
        int summaryItemMenuItem1Icon = 0;
        int summaryItemMenuItem2Visibility = 0;
        String summaryItemProfileImage = null;
        int summaryItemProfileImageVisibility = 0;
        int summaryItemMenuItem1Visibility = 0;
        // Read once into a local so the whole pass works on a single state object even if
        // setSummaryItem runs meanwhile.
        ActionBarViewState summaryItem = this.summaryItem;

        // 0x37f covers bits 0x1 to 0x40 plus 0x100 and 0x200, everything except the listener bit
        // 0x80; for example, a title-only change leaves just 0x4, so only the 0x304 block runs and
        // only label is updated.
        if ((dirtyFlags & 0x37fL) != 0) {


            if ((dirtyFlags & 0x301L) != 0) {
                    ObservableInt menuItem1IconObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.menuItem1Icon
                        menuItem1IconObservable = summaryItem.getNormalIcon();
                    }
                    // Registering in slot 0 replaces any earlier observable held there, so changes
                    // of an old state's icon stop reaching onFieldChange; a null state passes null
                    // and the icon stays 0.
                    updateRegistration(0, menuItem1IconObservable);
                    if (menuItem1IconObservable != null) {
                        summaryItemMenuItem1Icon = menuItem1IconObservable.get();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    ObservableBoolean menuItem2VisibleObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.menuItem2Visible
                        menuItem2VisibleObservable = summaryItem.getEnabled();
                    }
                    updateRegistration(1, menuItem2VisibleObservable);
                    boolean summaryItemMenuItem2Visible = false;
                    if (menuItem2VisibleObservable != null) {
                        summaryItemMenuItem2Visible = menuItem2VisibleObservable.get();
                    }

                if((dirtyFlags & 0x302L) != 0) {
                    if(summaryItemMenuItem2Visible) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // read summaryItemMenuItem2Visible ? View.VISIBLE : View.GONE
                summaryItemMenuItem2Visibility = (summaryItemMenuItem2Visible) ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    ObservableField<String> titleObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.title
                        titleObservable = summaryItem.getTitle();
                    }
                    updateRegistration(2, titleObservable);
                    if (titleObservable != null) {
                        summaryItemTitle = titleObservable.get();
                    }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                    ObservableBoolean menuItem1VisibleObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.menuItem1Visible
                        menuItem1VisibleObservable = summaryItem.getVisible();
                    }
                    updateRegistration(3, menuItem1VisibleObservable);
                    boolean summaryItemMenuItem1Visible = false;
                    if (menuItem1VisibleObservable != null) {
                        summaryItemMenuItem1Visible = menuItem1VisibleObservable.get();
                    }

                if((dirtyFlags & 0x308L) != 0) {
                    if(summaryItemMenuItem1Visible) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read summaryItemMenuItem1Visible ? View.VISIBLE : View.GONE
                summaryItemMenuItem1Visibility = (summaryItemMenuItem1Visible) ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x310L) != 0) {
                    ObservableInt menuItem2IconObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.menuItem2Icon
                        menuItem2IconObservable = summaryItem.getPressedIcon();
                    }
                    updateRegistration(4, menuItem2IconObservable);
                    if (menuItem2IconObservable != null) {
                        summaryItemMenuItem2Icon = menuItem2IconObservable.get();
                    }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                    ObservableInt backgroundColorObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.backgroundColor
                        backgroundColorObservable = summaryItem.getTintColor();
                    }
                    updateRegistration(5, backgroundColorObservable);
                    if (backgroundColorObservable != null) {
                        summaryItemBackgroundColor = backgroundColorObservable.get();
                    }
            }
            // A null or empty profile image string gives GONE, any other string VISIBLE; for
            // example, a null state leaves the string null, so secondIcon is hidden.
            if ((dirtyFlags & 0x340L) != 0) {
                    ObservableField<String> profileImageObservable = null;
                    if (summaryItem != null) {
                        // read summaryItem.profileImage
                        profileImageObservable = summaryItem.getProfileImage();
                    }
                    updateRegistration(6, profileImageObservable);
                    if (profileImageObservable != null) {
                        summaryItemProfileImage = profileImageObservable.get();
                    }
                // read TextUtils.isEmpty(summaryItemProfileImage)
                boolean summaryItemProfileImageEmpty = TextUtils.isEmpty(summaryItemProfileImage);

                if((dirtyFlags & 0x340L) != 0) {
                    if(summaryItemProfileImageEmpty) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                // read TextUtils.isEmpty(summaryItemProfileImage) ? View.GONE : View.VISIBLE
                summaryItemProfileImageVisibility = summaryItemProfileImageEmpty ? View.GONE : View.VISIBLE;
            }

        }
        // Only a full refresh attaches listeners, since they never change; secondIcon and
        // mboundView5 both lead to profileEvent, while thirdIcon gets callback 4 and fourthIcon
        // gets callback 3.
        if ((dirtyFlags & 0x200L) != 0) {

            this.firstIcon.setOnClickListener(mCallback1);
            this.mboundView5.setOnClickListener(mCallback5);
            this.secondIcon.setOnClickListener(mCallback2);
            this.thirdIcon.setOnClickListener(mCallback4);
            this.fourthIcon.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // The tint int becomes a ColorDrawable; with a null state or observable the color
            // stays 0, a fully transparent background.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(summaryItemBackgroundColor));
        }
        if ((dirtyFlags & 0x340L) != 0) {

            this.secondIcon.setVisibility(summaryItemProfileImageVisibility);
            // Runs even when the image is hidden, passing the null or empty string on to
            // bindSmallProfile.
            BindingAdapters.bindSmallProfile(this.secondIcon, summaryItemProfileImage);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            // thirdIcon takes its visibility from getVisible and its image from getNormalIcon;
            // missing observables leave false and 0, giving GONE and icon 0.
            this.thirdIcon.setVisibility(summaryItemMenuItem1Visibility);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            BindingAdapters.bindIconSrc(this.thirdIcon, Integer.valueOf(summaryItemMenuItem1Icon));
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // fourthIcon pairs getEnabled for visibility with getPressedIcon for its image, with
            // the same defaults as thirdIcon.
            this.fourthIcon.setVisibility(summaryItemMenuItem2Visibility);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            BindingAdapters.bindIconSrc(this.fourthIcon, Integer.valueOf(summaryItemMenuItem2Icon));
        }
        if ((dirtyFlags & 0x304L) != 0) {

            // A null state or title observable leaves summaryItemTitle null for setText.
            TextViewBindingAdapter.setText(this.label, summaryItemTitle);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int sourceId , View view) {
        // localize variables for thread safety
        // stateItem != null
        boolean stateItemJavaLangObjectNull = false;
        // stateItem
        MenuListener stateItem = this.stateItem;



        // Source 1 from firstIcon calls backEvent, 2 from secondIcon and 5 from mboundView5 call
        // profileEvent, 4 from thirdIcon calls menuItemEvent1 and 3 from fourthIcon calls
        // menuItemEvent2; with no listener set the click does nothing.
        switch(sourceId) {
            case 1: {
                stateItemJavaLangObjectNull = (stateItem) != (null);
                if (stateItemJavaLangObjectNull) {


                    stateItem.backEvent(view);
                }
                break;
            }
            case 2: {
                stateItemJavaLangObjectNull = (stateItem) != (null);
                if (stateItemJavaLangObjectNull) {


                    stateItem.profileEvent(view);
                }
                break;
            }
            case 3: {
                stateItemJavaLangObjectNull = (stateItem) != (null);
                if (stateItemJavaLangObjectNull) {


                    stateItem.menuItemEvent2(view);
                }
                break;
            }
            case 4: {
                stateItemJavaLangObjectNull = (stateItem) != (null);
                if (stateItemJavaLangObjectNull) {


                    stateItem.menuItemEvent1(view);
                }
                break;
            }
            case 5: {
                stateItemJavaLangObjectNull = (stateItem) != (null);
                if (stateItemJavaLangObjectNull) {


                    stateItem.profileEvent(view);
                }
                break;
            }
        }
    }
}
