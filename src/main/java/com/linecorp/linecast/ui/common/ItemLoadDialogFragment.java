/*
 * Base dialog for a paged item list: subclasses give the layout through getLayoutId, which must
 * contain R.id.recycler_view, and fill in loadFirst and loadNext. The dialog has no title and is
 * full-screen, transparent and pinned to the bottom, at screen width with a light dim. Once the
 * dialog is built, a scroll listener calls loadNext near the end of the list while hasNext is true
 * and isLoading is false.
 */
package com.linecorp.linecast.ui.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.live.R;

public abstract class ItemLoadDialogFragment extends DialogFragment {


    /**
     * How many positions before the end the next-page load starts.
     */
    protected static final int THREAT_SHOT = 5;

    /**
     * Nothing here changes hasNext or isLoading, so whoever loads pages must update them.
     * Otherwise loadNext is either never called or called on every scroll step near the end.
     */
    public boolean hasNext = false;

    public boolean isLoading = false;

    protected LinearLayoutManager layoutManager;

    public ListingAdapter2 adapter;

    protected AdapterWrapper footerAdapter;

    @Bind(R.id.recycler_view)
    protected RecyclerView recyclerView;


    protected void loadFirst() {
    }

    protected void loadNext() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapters are created once per fragment instance and outlive its dialog views.
        if (adapter == null) {
            adapter = new ListingAdapter2();
            footerAdapter = new AdapterWrapper(adapter);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        // The title feature must be requested before setContentView adds content.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(getLayoutId());

        // Binding runs after setContentView so that recycler_view can be found in the dialog.
        ButterKnife.bind(this, dialog);
        SystemUiUtils.applyImmersiveToDialog(dialog);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list is shown through footerAdapter, which wraps adapter.
        recyclerView.setAdapter(footerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) {
                if (!hasNext || isLoading) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Fires once the last visible position reaches itemCount minus 5 or beyond, e.g.
                // 20 items and position 15 or later; a list of 5 or fewer items loads more at once.
                if (lastVisible >= itemCount - THREAT_SHOT) {
                    loadNext();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Sets a 0.2 dim behind the dialog and stretches the window to the full screen width once
        // the dialog exists.
        params.dimAmount = 0.2f;
        params.width = DisplayUtil.getScreenWidth();
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // Setting a null adapter unregisters the RecyclerView from the adapter, which lives on
        // past this view.
        recyclerView.setAdapter(null);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

}
