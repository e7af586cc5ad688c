/*
 * Confirm button for the pledge-delete dialog: running it sends a delete request for the held
 * pledge's id, and the result callback then updates the fragment's list, using ongoing to decide
 * whether the fragment's ongoing count must drop.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiservice.PledgeService;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.live.R;

final class ConfirmPledgeDeleteAction extends LabeledRunnable {

    final PledgeListFragment fragment;
    final PledgeInfoView pledge;
    final Boolean ongoing;

    ConfirmPledgeDeleteAction(PledgeListFragment fragment, PledgeInfoView pledge, Boolean ongoing) {
        super(R.string.common_delete);
        this.fragment = fragment;
        this.pledge = pledge;
        this.ongoing = ongoing;
    }

    @Override
    public void run() {
        // The callback gets both this action, for the pledge and ongoing flag, and the fragment,
        // which it passes to its superclass.
        PledgeService.deletePledge(new PledgeIdRequest(pledge.getPledgeId()), new PledgeDeleteResultCallback(this, fragment));
    }
}
