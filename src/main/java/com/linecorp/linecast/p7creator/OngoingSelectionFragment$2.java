package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest;
import com.linecorp.linecast.apiservice.PledgeService;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem;
import com.linecorp.live.R;

/**
 * The confirm-dialog action labeled with the delete string. It holds the fragment and the item
 * chosen when the dialog opened.
 */
final class OngoingSelectionFragment$2 extends LabeledRunnable {
    final OngoingSelectionFragment fragment;
    final PledgeSelectionItem item;

    OngoingSelectionFragment$2(OngoingSelectionFragment ongoingSelectionFragment, PledgeSelectionItem pledgeSelectionItem)
    {
        super(R.string.common_delete);
        fragment = ongoingSelectionFragment;
        item = pledgeSelectionItem;
    }

    @Override
    public final void run()
    {
        // Sends only the pledge id. The local list is updated later in the callback, not here.
        PledgeService.deletePledge(new PledgeIdRequest(item.pledge.getPledgeId()), new OngoingSelectionFragment$2$1(this, fragment));
    }
}
