/*
 * When the user confirms, asks the server to delete one pledge by its id and hands the fragment to
 * a PledgeDeleteCallback, which changes the list only on success. The dialog button uses the
 * shared delete label.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest;
import com.linecorp.linecast.apiservice.PledgeService;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem;
import com.linecorp.live.R;

final class PledgeDeleteAction extends LabeledRunnable {
    final OngoingSelectionFragment fragment;
    final PledgeSelectionItem item;

    PledgeDeleteAction(OngoingSelectionFragment fragment, PledgeSelectionItem item)
    {
        super(R.string.common_delete);
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run()
    {
        PledgeService.deletePledge(new PledgeIdRequest(item.pledge.getPledgeId()), new PledgeDeleteCallback(this, fragment));
    }
}
