/*
 * Base for store-specific purchase plugins. init keeps the config and context for later calls and
 * always reports success. Subclasses implement starting a purchase and handling a reservation.
 * onCompleteConfirm is an empty hook that PluginConfig calls before it delivers a confirmation
 * result.
 */
package jp.quatenex.common.android.billing.plugin;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.model2.ConfirmResult;
import jp.quatenex.common.android.billing.model2.Reservation;

/**
 * 결제 플러그인
 */
public abstract class BasePlugin {
    public PluginConfig config;
    protected Context context;

    /**
     * 플러그인을 초기화한다.
     *
     * @param config PluginConfig
     * @param context Context
     * @return 초기화 성공 여부
     */
    public boolean init(PluginConfig config, Context context) {
        this.config = config;
        this.context = context;
        return true;
    }

    public abstract void startPurchase(Activity activity, Reservation reservation);

    public void onCompleteConfirm(ConfirmInfo confirmInfo, ConfirmResult confirmResult) {
    }

    /**
     * @param reservation 주문 정보
     */
    public abstract void handleReservation(Reservation reservation);
}
