/*
 * A confirmation-dialog choice labelled with the shared delete string; running it asks the pledge
 * service to delete the item's pledge by id, handing the response to a callback.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest;
import com.linecorp.linecast.apiservice.PledgeService;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem;
import com.linecorp.live.R;

final class DeletePledgeAction extends DialogAction {

    final PledgeSelectionFragment fragment;
    final PledgeSelectionItem item;

    DeletePledgeAction(PledgeSelectionFragment fragment, PledgeSelectionItem item) {
        super(R.string.common_delete);
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        // The callback reads the fragment and item back through this action to update the list
        // once the server answers.
        PledgeService.delete(new PledgeIdRequest(item.pledge.getPledgeId()), new DeletePledgeCallback(this, fragment));
    }
}
