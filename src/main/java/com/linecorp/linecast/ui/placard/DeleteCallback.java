/*
 * Deletes a placard on the server and reacts to the answer, so that PlacardManager can remove the
 * item from the screen before the answer arrives. On success or failure the request's id leaves
 * the manager's deletingIds; on any failure except 404 the saved item is drawn again and a toast
 * explains the error.
 */
package com.linecorp.linecast.ui.placard;

import android.app.Activity;

import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.DecorationIdRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.ui.common.UiUtil;

final class DeleteCallback extends LifecycleObservedApiSubscriber {
    final PlacardManager manager;
    final DecorationIdRequest request;
    final DecorationInfoView decorationInfoView;

    DeleteCallback(PlacardManager manager, Activity activity, DecorationIdRequest request, DecorationInfoView decorationInfoView) {
        super(activity);
        this.manager = manager;
        this.request = request;
        this.decorationInfoView = decorationInfoView;
    }

    /**
     * Drops the request's id from manager.deletingIds, so later update responses for that id may
     * draw the item again; both outcomes call it.
     */
    private void isLifecycleValid() {
        manager.deletingIds.remove(request.getDecorationId());
    }

    @Override
    public void handleUnhandledError(Throwable e) {
        isLifecycleValid();
        // A 404 means the decoration is already gone on the server, so the item removed at drop
        // time stays removed and no toast is shown.
        if (!(e instanceof BaseResponse && ((BaseResponse) e).code == 404)) {
            // 既に削除されていた場合以外はアイテムを再度作成する
            manager.createItem(decorationInfoView);
            UiUtil.showToast(PlacardItemFactory.getToastMessage(e, decorationInfoView, null, PlacardManager.PlacardOperation.DELETE, null));
        }
    }

    @Override
    public void onResult(Object result) {
        isLifecycleValid();
    }
}
