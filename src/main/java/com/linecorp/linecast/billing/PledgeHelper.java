package com.linecorp.linecast.billing;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.apiclient.p7model.StreamView;

/**
 * Shows a stream row's pledge badge while the stream has a pledge going on.
 */
public final class PledgeHelper {
    public static final PledgeHelper instance = new PledgeHelper();

    private PledgeHelper() {
    }

    public void bindPledge(ViewGroup pledgeContainer, StreamView stream) {
        if (pledgeContainer == null) {
            return;
        }
        pledgeContainer.setVisibility(stream != null && stream.isOngoingPledge() ? View.VISIBLE : View.GONE);
    }
}
