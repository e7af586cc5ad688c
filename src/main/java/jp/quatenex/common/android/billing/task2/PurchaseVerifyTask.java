/*
 * Confirmation task whose completion step casts its result to ConfirmResult and, only when that
 * result is non-null and successful, passes it with the inherited request to the shared
 * PluginConfig instance; null or failed results are dropped without any callback.
 */
package jp.quatenex.common.android.billing.task2;

import jp.quatenex.common.android.billing.task.ConfirmPurchaseTask;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.model2.ConfirmResult;
import jp.quatenex.common.android.billing.plugin.PluginConfig;

public final class PurchaseVerifyTask extends ConfirmPurchaseTask {
    public PurchaseVerifyTask(ConfirmInfo confirmInfo) {
        super(confirmInfo);
    }

    @Override
    public final void onPostExecute(Object result) {
        deliverResult((ConfirmResult) result);
    }

    @Override
    public final void deliverResult(ConfirmResult result) {
        if (result != null && result.isSuccess()) {
            PluginConfig.getInstance().onCompleteConfirm(request, result);
        }
    }
}
