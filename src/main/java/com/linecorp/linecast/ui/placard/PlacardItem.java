/*
 * Contract for a placard on screen: attach and detach bind it to a root view group, update applies
 * new decoration data, and recoverItemPosition puts it back at its stored position.
 */
package com.linecorp.linecast.ui.placard;

import android.view.ViewGroup;

import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;

/**
 * Interface for Placard view on screen.
 */
public interface PlacardItem {
    DecorationInfoView getInfo();
    void attach(ViewGroup rootView);
    void detach(ViewGroup rootView);
    void update(DecorationInfoView decorationInfoView, DecorationResourceInfoView decorationResourceInfoView);

    void recoverItemPosition();
}
