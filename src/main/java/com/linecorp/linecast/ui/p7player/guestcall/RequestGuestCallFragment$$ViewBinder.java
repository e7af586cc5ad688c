/*
 * Binds the views of RequestGuestCallFragment's layout to its fields and attaches its click
 * handlers. bind looks up each view by id in source, stores it on the target, checks its type
 * where the field is a ViewGroup or RecyclerView, and sets debounced listeners that call the
 * fragment's handler methods. unbind clears the same fields. bind must run before the fragment
 * uses any of these fields, and unbind once its view is gone.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class RequestGuestCallFragment$$ViewBinder<T extends RequestGuestCallFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        ((RequestGuestCallFragment) target).requestButtonContainer = (View) finder.findRequiredView(source, R.id.request_button_container, "field 'requestButtonContainer'");
        // The same btn_request view fills requestButton and gets the onRequest listener, so the
        // description names both the field and the method for the error raised when the id is
        // missing.
        View view = (View) finder.findRequiredView(source, R.id.btn_request, "field 'requestButton' and method 'onRequest'");
        target.requestButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clickedView) {
                target.onRequest();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_request_cancel, "field 'requestCancelButton' and method 'onRequestCancel'");
        target.requestCancelButton = (View) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clickedView) {
                target.onRequestCancel();
            }
        });
        // castView checks that the found view fits the field's type and reports a mismatch with
        // the id and field description.
        target.snapShotContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.snapshot_container, "field 'snapShotContainer'"), R.id.snapshot_container, "field 'snapShotContainer'");
        target.connectedGuestContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.connected_guest_container, "field 'connectedGuestContainer'"), R.id.connected_guest_container, "field 'connectedGuestContainer'");
        target.recyclerViewConnectedGuest = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view_connected_guest, "field 'recyclerViewConnectedGuest'"), R.id.recycler_view_connected_guest, "field 'recyclerViewConnectedGuest'");
        target.recyclerViewCandidateGuest = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view_candidate_guest, "field 'recyclerViewCandidateGuest'"), R.id.recycler_view_candidate_guest, "field 'recyclerViewCandidateGuest'");
        // dimmed_view only gets a listener and is stored in no field, so unbind has nothing to
        // clear for it.
        view = (View) finder.findRequiredView(source, R.id.dimmed_view, "method 'onClickDimmedView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clickedView) {
                target.onClickDimmedView();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears every field set in bind so the fragment keeps no view references after its view
        // is torn down; the listeners stay on the views themselves.
        target.requestButtonContainer = null;
        target.requestButton = null;
        target.requestCancelButton = null;
        target.snapShotContainer = null;
        target.connectedGuestContainer = null;
        target.recyclerViewConnectedGuest = null;
        target.recyclerViewCandidateGuest = null;
    }
}
