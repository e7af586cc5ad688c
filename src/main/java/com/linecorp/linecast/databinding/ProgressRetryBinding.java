/*
 * Shows or hides a loading row's progress bar, separator, root and two text views according to the
 * LoadState held by a LoadStateHolder, and forwards taps on the subtitle text to a RetryListener.
 * Setters and observable callbacks only set bits in dirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits and recomputes every visibility in one pass.
 * The state ObservableField is observed in slot 0, so calling set() on it re-runs the bindings
 * without the holder being replaced.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.chatlist.LoadState;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.listener.ClickListener;

public final class ProgressRetryBinding extends DmItemBinding3 implements ClickListener.ItemClickListener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @Nullable
    private final android.view.View.OnClickListener retryListener;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.view.View separator;
    @NonNull
    private final android.widget.ProgressBar progressBar;

    /**
     * Bit meanings: 0x1 is a state field change, 0x2 a new holder, 0x4 a new listener and 0x8 a
     * full invalidation. Higher bits are set only on the local copy in executeBindings. The
     * constructor's call to invalidateAll replaces the -1 start value with 0x8.
     */
    private long dirtyFlags = -1;

    public ProgressRetryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views are located under root by their binding tags, and the private constructor
        // reads them from indexes 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ProgressRetryBinding(DataBindingComponent bindingComponent, View root,
                                 Object[] bindings) {
        super(bindingComponent, root, (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // mapBindings has already used these tags to find the views, so clearing them leaves the
        // views' tags empty.
        this.rootLayout.setTag(null);
        this.separator = (android.view.View) bindings[1];
        this.separator.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.nameText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // listeners
        this.retryListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning instead of or-ing is enough, because 0x8 alone makes executeBindings redo
            // every view update.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 3 and 1 match the ids the two setters pass to notifyPropertyChanged. Any other id
        // returns false, telling the caller this layout has no such variable.
        if (3 == variableId) {
            setMemberViewModel((LoadStateHolder) variable);
        } else if (1 == variableId) {
            setDmViewModel((RetryListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setMemberViewModel(@Nullable LoadStateHolder MemberViewModel) {
        this.memberViewModel = MemberViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void setDmViewModel(@Nullable RetryListener DmViewModel) {
        this.dmViewModel = DmViewModel;
        synchronized (this) {
            // 0x4 is outside the 0xb mask in executeBindings, so a new listener updates no view.
            // The tap handler reads the current listener when the tap happens.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onStateFieldChange(fieldId);
        }
        return false;
    }

    private boolean onStateFieldChange(int fieldId) {
        switch (fieldId) {
            // ObservableField.set reports field id 0, the all-properties id, so every change of
            // the held LoadState lands here. Returning true makes the binding schedule a rebind.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing the bits under the lock means a change that arrives during this
            // pass sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoadStateHolder memberViewModel = this.memberViewModel;
        int stateOrdinal = 0;
        boolean stateProgress = false;
        boolean stateError = false;
        int errorVisibility = 0;

        if ((dirtyFlags & 0xbL) != 0) {
            LoadState state = null;
            ObservableField<LoadState> stateField = null;
            if (memberViewModel != null) {
                // read memberViewModel.state
                stateField = memberViewModel.getState();
            }
            // Observes the current field in slot 0 in place of any field observed before. With a
            // null holder the slot is emptied, so an old field stops triggering rebinds.
            updateRegistration(0, stateField);
            if (stateField != null) {
                state = stateField.get();
            }
            // A null holder or null state leaves stateOrdinal at 0, so the row is drawn as for the
            // LoadState constant whose ordinal is 0.
            if (state != null) {
                stateOrdinal = state.ordinal();
            }
            stateProgress = stateOrdinal == LoadState.PROGRESS.ordinal();
            stateError = stateOrdinal == LoadState.ERROR.ordinal();
            dirtyFlags |= stateProgress ? 0x80L : 0x40L;
            dirtyFlags |= stateError ? (0x800L | 0x20000L) : (0x400L | 0x10000L);
            errorVisibility = stateError ? View.VISIBLE : View.GONE;
        }

        boolean stateProgressRetry = false;
        // Whenever the block above ran, it set 0x40 (not progress) or, for progress, 0x10000 (not
        // error). So this test passes exactly when the state was recomputed.
        if ((dirtyFlags & 0x10040L) != 0) {
            stateProgressRetry = stateOrdinal == LoadState.PROGRESS_RETRY.ordinal();
        }

        boolean showSeparator = false;
        int progressBarVisibility = 0;
        int separatorVisibility = 0;
        if ((dirtyFlags & 0xbL) != 0) {
            // Worked cases: PROGRESS shows the progress bar and root and hides the separator and
            // texts. PROGRESS_RETRY shows the progress bar, separator and root and hides the
            // texts. ERROR shows the separator, root and both texts and hides the progress bar.
            // Any other state hides everything, root included.
            boolean showProgress = stateProgress || stateProgressRetry;
            showSeparator = stateError || stateProgressRetry;
            dirtyFlags |= showProgress ? 0x20L : 0x10L;
            dirtyFlags |= showSeparator ? (0x2000L | 0x8000L) : (0x1000L | 0x4000L);
            progressBarVisibility = showProgress ? View.VISIBLE : View.GONE;
            separatorVisibility = showSeparator ? View.VISIBLE : View.GONE;
        }

        int rootLayoutVisibility = 0;
        if ((dirtyFlags & 0xbL) != 0) {
            boolean showRoot = showSeparator || stateProgress;
            dirtyFlags |= showRoot ? 0x200L : 0x100L;
            rootLayoutVisibility = showRoot ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0xbL) != 0) {
            // view binding
            this.rootLayout.setVisibility(rootLayoutVisibility);
            this.separator.setVisibility(separatorVisibility);
            this.progressBar.setVisibility(progressBarVisibility);
            this.nameText.setVisibility(errorVisibility);
            this.subtitleText.setVisibility(errorVisibility);
        }
        // Only a full invalidation attaches the click listener; holder and state changes leave it
        // in place.
        if ((dirtyFlags & 0x8L) != 0) {
            this.subtitleText.setOnClickListener(this.retryListener);
        }
    }
    // Listener Stub Implementations

    @Override
    public final void onItemClick(int position, android.view.View view) {
        // localize variables for thread safety
        com.linecorp.linecast.ui.dm.callback.RetryListener dmViewModel = this.dmViewModel;
        // dmViewModel != null
        boolean dmViewModelJavaLangObjectNull = false;

        dmViewModelJavaLangObjectNull = (dmViewModel) != (null);
        // When no listener is set, the tap is dropped instead of failing.
        if (dmViewModelJavaLangObjectNull) {
            dmViewModel.retryEvent(view);
        }
    }
}
