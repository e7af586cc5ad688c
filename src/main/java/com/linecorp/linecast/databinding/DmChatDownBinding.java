/*
 * Concrete binding for a layout with eight mapped views, driven by a DmSearchViewModel and an
 * EditorClickListener. The model's loading flag shows a progress bar and disables the title. Its
 * selectedPosition decides whether the result row is visible, and which drawable and message that
 * row shows. Taps on two views reach the listener's back and save callbacks through ClickListener.
 * The dirty bits are 0x1 loading changed, 0x2 selectedPosition changed, 0x4 model replaced, 0x8
 * listener replaced and 0x10 full invalidation. executeBindings snapshots and clears these bits,
 * then refreshes only the views whose inputs changed.
 */
package com.linecorp.linecast.databinding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.ui.dm.callback.EditorClickListener;
import com.linecorp.linecast.ui.dm.chatlist.DmSearchViewModel;
import com.linecorp.live.R;

public final class DmChatDownBinding extends DmStateBaseBinding implements ClickListener.ItemClickListener {
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout2;
    @Nullable
    private final View.OnClickListener mSaveListener;
    @Nullable
    private final View.OnClickListener mBackListener;

    static {
        sIncludes = null;
        // title_layout has an id but no binding expression, so mapBindings finds it by id and
        // stores it at index 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_layout, 7);
    }

    public DmChatDownBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View view) {
        // Maps 8 views: index 0 is the root ConstraintLayout and index 7 the id-only title_layout.
        // The rest are handed to the base constructor in the order it declares.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 8, DmChatDownBinding.sIncludes, DmChatDownBinding.sViewsWithIds));
    }

    private DmChatDownBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] array) {
        super(dataBindingComponent, view, (ImageView)array[1], (ProgressBar)array[3], (TextView)array[2], (RelativeLayout)array[7], (ImageView)array[5], (ConstraintLayout)array[4], (TextView)array[6]);
        // Location tags are cleared on every mapped view except title_layout, which was found by
        // id.
        this.avatarImage.setTag((Object)null);
        (this.rootLayout2 = (ConstraintLayout)array[0]).setTag((Object)null);
        this.loadingProgress.setTag((Object)null);
        this.titleText.setTag((Object)null);
        this.arrowImage.setTag((Object)null);
        this.rootLayout.setTag((Object)null);
        this.subtitleText.setTag((Object)null);
        this.setRootTag(view);
        // Source ids 2 and 1 let onItemClick tell the save click from the back click.
        this.mSaveListener = new ClickListener(this, 2);
        this.mBackListener = new ClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 (0x10) alone runs every branch of executeBindings, since it is part of the 0x15,
            // 0x16 and 0x17 masks and of the listener check.
            this.mDirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object contentStateModel) {
        // 13 and 24 are the generated property ids for the view model and the click listener.
        // Other ids return false.
        if (13 == variableId) {
            this.setContentStateModel((DmSearchViewModel)contentStateModel);
        }
        else {
            if (24 != variableId) {
                return false;
            }
            this.setContentModel((EditorClickListener)contentStateModel);
        }
        return true;
    }

    @Override
    public void setContentStateModel(@Nullable final DmSearchViewModel contentStateModel) {
        this.contentStateModel = contentStateModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setContentModel(@Nullable final EditorClickListener contentModel) {
        this.contentModel = contentModel;
        synchronized (this) {
            // 0x8 appears in none of executeBindings' masks. The listener is read only when a
            // click arrives, so replacing it redraws nothing.
            this.mDirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Local field 0 is the loading ObservableBoolean and 1 the selectedPosition ObservableInt,
        // matching the updateRegistration slots in executeBindings.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 1: {
                return this.onFieldOneChanged(fieldId);
            }
            case 0: {
                return this.onFieldZeroChanged(fieldId);
            }
        }
    }

    /**
     * Only the whole-object notification, field id 0, counts; it sets 0x1 so the loading views are
     * refreshed.
     */
    private boolean onFieldZeroChanged(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
            return true;
        }
    }

    private boolean onFieldOneChanged(final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
            return true;
        }
    }

    @Override
    public void executeBindings() {
        long mDirtyFlags = 0L;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so both branches below use the same model.
        final DmSearchViewModel contentStateModel = this.contentStateModel;
        Drawable drawableFromResource = null;
        String string = null;
        ObservableInt observableInt = null;
        int loadingVisibility = 0;
        boolean titleEnabled = false;
        int rootVisibility = 0;
        // 0x17 is the union of the loading mask 0x15 (0x1|0x4|0x10) and the position mask 0x16
        // (0x2|0x4|0x10). A change to just the click listener, 0x8, skips the whole block.
        if ((0x17L & mDirtyFlags) != 0x0L) {
            if ((mDirtyFlags & 0x15L) != 0x0L) {
                ObservableBoolean observableBoolean = null;
                if (contentStateModel != null) {
                    observableBoolean = contentStateModel.loading;
                }
                // Slot 0 now observes the model's loading flag, or nothing when the model or the
                // field is null, replacing any earlier registration.
                this.updateRegistration(0, observableBoolean);
                boolean loading = false;
                if (observableBoolean != null) {
                    loading = observableBoolean.get();
                }
                if ((mDirtyFlags & 0x15L) != 0x0L) {
                    if (loading) {
                        mDirtyFlags = (mDirtyFlags | 0x40L | 0x100L);
                    }
                    else {
                        mDirtyFlags = (mDirtyFlags | 0x20L | 0x80L);
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE. The progress bar shows only while loading,
                // and the title is disabled at the same time, so taps on it do not reach the save
                // listener.
                loadingVisibility = (loading ? 0 : 8);
                titleEnabled = !loading;
            }
            if ((mDirtyFlags & 0x16L) != 0x0L) {
                if (contentStateModel != null) {
                    observableInt = contentStateModel.selectedPosition;
                }
                // Slot 1 observes selectedPosition the same way, so a new position arrives as
                // onFieldChange(1, ..) and sets 0x2.
                this.updateRegistration(1, observableInt);
                int position = 0;
                if (observableInt != null) {
                    // With no model or no field, the position stays 0, which the checks below
                    // treat as the saved state, shown.
                    position = observableInt.get();
                }
                // -1 hides the result view, 0 shows the saved state, anything else the failed state
                final boolean visible = position != -1;
                final boolean saved = (position == 0);
                if ((mDirtyFlags & 0x16L) != 0x0L) {
                    if (visible) {
                        mDirtyFlags |= 4096L;
                    }
                    else {
                        mDirtyFlags |= 2048L;
                    }
                }
                if ((mDirtyFlags & 0x16L) != 0x0L) {
                    if (saved) {
                        mDirtyFlags = (mDirtyFlags | 0x400L | 0x4000L);
                    }
                    else {
                        mDirtyFlags = (mDirtyFlags | 0x200L | 0x2000L);
                    }
                }
                // For example, position 5 gives a VISIBLE row with the failed drawable and the
                // second message. Position -1 still picks the failed drawable and message, but the
                // row is GONE.
                if (visible) {
                    rootVisibility = 0;
                }
                else {
                    rootVisibility = 8;
                }
                if (saved) {
                    // getDrawableFromResource loads the drawable through the arrow image's
                    // context.
                    drawableFromResource = this.getDrawableFromResource(this.arrowImage, R.drawable.dm_chat_down_saved);
                }
                else {
                    drawableFromResource = this.getDrawableFromResource(this.arrowImage, R.drawable.dm_chat_down_failed);
                }
                Resources resources;
                int stringId;
                if (saved) {
                    resources = this.subtitleText.getResources();
                    stringId = R.string.liveglobal_createhighlights_toast_highlightssaved;
                }
                else {
                    resources = this.subtitleText.getResources();
                    stringId = R.string.liveglobal_usermessage_toast_unabletosavephoto;
                }
                // The message is resolved from subtitleText's resources, so it follows that view's
                // configuration.
                string = resources.getString(stringId);
            }
        }
        if ((0x10L & mDirtyFlags) != 0x0L) {
            // Listeners are attached only on a full invalidation (0x10): avatarImage leads to
            // onClickBack and titleText to onClickSave.
            this.avatarImage.setOnClickListener(this.mBackListener);
            this.titleText.setOnClickListener(this.mSaveListener);
        }
        // Each view group is touched only when its own mask matched, so a position change never
        // resets the progress bar or the title state, and a loading change never touches the
        // result row.
        if ((0x15L & mDirtyFlags) != 0x0L) {
            this.loadingProgress.setVisibility(loadingVisibility);
            this.titleText.setEnabled(titleEnabled);
        }
        if ((mDirtyFlags & 0x16L) != 0x0L) {
            ImageViewBindingAdapter.setImageDrawable((ImageView)this.arrowImage, drawableFromResource);
            this.rootLayout.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.subtitleText, (CharSequence)string);
        }
    }

    /**
     * The listener is read at click time. With none bound, the tap is ignored, and any other
     * sourceId does nothing.
     */
    @Override
    public void onItemClick(final int sourceId, final View view) {
        switch (sourceId) {
            case 2: {
                final EditorClickListener contentModel = this.contentModel;
                if (contentModel != null) {
                    contentModel.onClickSave(view);
                    return;
                }
                break;
            }
            case 1: {
                final EditorClickListener contentModel2 = this.contentModel;
                if (contentModel2 != null) {
                    contentModel2.onClickBack(view);
                }
                break;
            }
        }
    }
}
