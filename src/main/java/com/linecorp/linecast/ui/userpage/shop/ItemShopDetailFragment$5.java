/*
 * Dialog action that equips the fragment's package item. run takes the first product of
 * fragment.packageView and sends its item id to InventoryService.equipItem2. An expired item or a
 * failed call is reported in a message dialog. The constructor's string is handed to DialogAction.
 */
package com.linecorp.linecast.ui.userpage.shop;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ProductView;
import com.linecorp.linecast.apiclient.p7model.UserItemRequest;
import com.linecorp.linecast.apiservice.InventoryService;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

final class ItemShopDetailFragment$5 extends DialogAction {

    final ItemShopDetailFragment fragment;

    @Override
    public final void run()
    {
        // A null or empty product list, or a null first entry, ends run without any request. Only
        // the first product is equipped, even when the package lists more.
        if (fragment.packageView.getProductList() != null && fragment.packageView.getProductList().size() > 0)
        {
            ProductView productview = (ProductView)fragment.packageView.getProductList().get(0);
            if (productview != null)
            {
                InventoryService.equipItem(new UserItemRequest(productview.getItemId()), new ApiCallback3(fragment.getActivity())
                {

                    @Override
                    public final boolean onItemExpired()
                    {
                        // Shows the item-expired message and returns true for this case.
                        DialogHelper.showMessage(ItemShopDetailFragment$5.this.fragment.getString(R.string.liveglobal_myitems_toast_itemhasexpired));
                        return true;
                    }

                    @Override
                    public final void onFailure(Throwable throwable)
                    {
                        // ErrorMessages.stringResForError turns the throwable into the message
                        // shown.
                        DialogHelper.showMessage(ErrorMessages.stringResForError(throwable));
                    }

                    // A successful equip shows nothing and changes no fragment state here.
                    @Override
                    public final void onSuccess(Object obj)
                    {
                    }
                });
            }
        }
    }

    ItemShopDetailFragment$5(ItemShopDetailFragment fragment, String s)
    {
        super(s);
        this.fragment = fragment;
    }
}
