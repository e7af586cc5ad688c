/*
 * Turns a fetched map of viewers into the fragment's invited state. It keeps only the requested
 * ids that appear in the map, in the order of the id list. Both invited collections are rebuilt
 * from scratch. The completion task runs only on success.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ViewerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class BroadCastingInvitationFragment$3 extends ApiCallback3 {
	final BroadCastingInvitationFragment this$0;
	final List val$ids;
	final Runnable val$onComplete;

	BroadCastingInvitationFragment$3(BroadCastingInvitationFragment broadcastinginvitationfragment, Fragment fragment, List list, Runnable runnable) {
		super(fragment);
		this$0 = broadcastinginvitationfragment;
		val$ids = list;
		val$onComplete = runnable;
	}

	@Override
	public final void onSuccessWithValidLifecycle(Object obj) {
		ResultContainer resultcontainer = (ResultContainer) obj;
		Map hashmap = new HashMap();
		// A null container or result leaves an empty map. The collections are still cleared and
		// onComplete still runs, so everyone ends up shown as not invited.
		if (resultcontainer != null && resultcontainer.getResult() != null)
			hashmap = (Map) resultcontainer.getResult();
		// Both collections are cleared before the refill, so they hold exactly the ids found in
		// this response. With ids [a, b, c] and map keys {a, c}, they hold a and c.
		this$0.invitedViewers.clear();
		this$0.sentInviteIds.clear();

		for (Iterator iterator = val$ids.iterator(); iterator.hasNext();) {
			String id = (String) iterator.next();
			if (hashmap.containsKey(id)) {
				ViewerView viewerview = (ViewerView) hashmap.get(id);
				this$0.invitedViewers.put(id, viewerview);
				this$0.sentInviteIds.add(id);
			}
		}

		val$onComplete.run();
	}
}
