/*
 * Acts as a process-wide singleton that forwards purchase failure records to SendFailLogTask.
 * Callers must first set context, userHash and enabled on the instance; until all three are
 * usable, report drops records silently. Each report call wraps one record in a new list and
 * starts its own task.
 */
package jp.quatenex.common.android.billing.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.common.StringUtil;
import jp.quatenex.common.android.billing.task.SendFailLogTask;

public final class PurchaseFailReporter {
	/**
	 * Guards only the lazy creation in getInstance. It is a separate monitor from the instance
	 * lock that sendAll takes.
	 */
	private static final Object lock = new Object();
	private static PurchaseFailReporter instance = null;
	public Context context = null;
	public String userHash = "";
	public boolean enabled = false;

	private PurchaseFailReporter() {
	}

	public static PurchaseFailReporter getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new PurchaseFailReporter();
			}
			return instance;
		}
	}

	public boolean isReady() {
		return (this.context != null) && (this.enabled) && (!StringUtil.isEmpty(this.userHash));
	}

	public void report(PurchaseFailInfo failInfo) {
		if (!isReady()) {
			return;
		}
		List<PurchaseFailInfo> failInfoList = new ArrayList<>();
		failInfoList.add(failInfo);
		sendAll(failInfoList);
	}

	private synchronized void sendAll(List<PurchaseFailInfo> failInfoList) {
		// Readiness is checked again under the instance lock because the public fields can change
		// between report and this call.
		if (!isReady()) {
			return;
		}

		if (failInfoList.size() == 0) {
			return;
		}

		SendFailLogTask sendFailLogTask = new SendFailLogTask(this.context,
				this.userHash, failInfoList);
		sendFailLogTask.execute(new Void[0]);
	}
}
