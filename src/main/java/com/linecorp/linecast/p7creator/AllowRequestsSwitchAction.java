/*
 * Runs when the allow-requests switch changes. It sends the switch's new checked value to the
 * server as ALLOW or DENY, and gives AllowRequestsUpdateCallback both this action and the fragment
 * so the reply can update that switch and reload the list.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.UpdateApplicantPermissionRequest;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleSwitchItem;

final class AllowRequestsSwitchAction extends LabeledRunnable {
    final SimpleSwitchItem.SwitchChangeEvent event;
    final BroadCastingCollaboFragment fragment;

    AllowRequestsSwitchAction(BroadCastingCollaboFragment fragment, String label, SimpleSwitchItem.SwitchChangeEvent event) {
        super(label);
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public final void run() {
        StreamerService.updateApplicantPermission2(new UpdateApplicantPermissionRequest(this.event.checked ? GuestCallApplicant.ALLOW : GuestCallApplicant.DENY), new AllowRequestsUpdateCallback(this, this.fragment));
    }
}
