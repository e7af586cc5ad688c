/*
 * Store package model with helpers that decide wearability and purchasability and build display
 * strings. The wear and buy checks read item metadata from the GlobalConfigManager store and item
 * ownership from ItemManager. Title and count text for SINGLE packages come from the first
 * product, while other package types fall back to the package title or an empty count.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.content.Context;

import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.apiclient.p7model.enums.PackageType;
import com.linecorp.linecast.apiclient.p7model.enums.SaleStatus;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.item.ItemManager;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.Locale;

import lombok.Data;

@Data
public class PackageView {

	private long id;
	private PackageType packageType;
	private SaleStatus saleStatus;
	private String title;
	private ServerTime expireTime;
	private Long remainCount;
	private long price;
	private long salePrice;
	private String listImageUrl;
	private String detailImageUrl;

	private ArrayList<ProductView> productList;
	private ArrayList<PackageView> options;

	/**
	 * Only a SINGLE package with a non-null first product can be worn; a null type, any other
	 * type, an empty list or a null first product all give false.
	 */
	public boolean canWear() {
		if (packageType == null) {
			return false;
		}
		if (packageType == PackageType.SINGLE) {

			ProductView productView = null;
			if (productList != null && productList.size() > 0) {
				productView = productList.get(0);
			}

			if (productView != null) {
                ItemMetaView itemMeta = GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getItemMeta(productView.getItemId());
                // Missing metadata or a null item type counts as wearable; only FLYING_MESSAGE
                // items are excluded.
                return itemMeta == null || itemMeta.getItemType() == null || itemMeta.getItemType() != ItemType.FLYING_MESSAGE;
			}
		}

		return false;
	}

	/**
	 * True only when every product is either already held in ItemManager or is a
	 * FLYING_MESSAGE item; a null or empty list gives false.
	 */
	public boolean canBuy() {
		if (productList == null || productList.size() <= 0) {
			return false;
		}

		for (ProductView product : productList) {
			if (!ItemManager.getInstance().containsItem(product.getItemId())) {

                ItemMetaView itemMeta = GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getItemMeta(product.getItemId());
                // Missing metadata or a null type is handled like any non-FLYING_MESSAGE type, so
                // one such unheld product makes the whole check fail.
                if (itemMeta == null ||
                        itemMeta.getItemType() == null ||
                        itemMeta.getItemType() != ItemType.FLYING_MESSAGE) {
                    return false;
                }
            }
		}
		return true;
	}

    public String getDiscountString(Context context) {
        // A zero price returns an empty string, which also keeps the rate from dividing by zero.
        if (context != null && this.getPrice() != 0) {
            // Adding 0.5 before truncation rounds the rate: price 300 and salePrice 200 give 33.33
            // + 0.5 = 33.83, truncated to 33.
            int discountRate = (int) (100f * (float) (this.getPrice() - this.getSalePrice()) / (float) this.getPrice() + 0.5F);
            String string = context.getResources().getString(R.string.liveglobal_itemshop_desc_percentoff);
            return String.format(Locale.US, string, String.valueOf(discountRate));
        }

        return "";
    }

    public String getDiscountStringForGa(Context context) {
        if (context == null || this.getPrice() == 0) {
            return null;
        }

        int discountRate = 0;
        // A zero or negative sale price leaves the rate at 0, so the label reads -0%.
        if (this.getSalePrice() > 0 && this.getPrice() > 0) {
            discountRate = (int) (100f * (float) (this.getPrice() - this.getSalePrice()) / (float) this.getPrice() + 0.5F);
        }

        // The doubled percent sign prints a literal %, so a rate of 25 becomes -25%.
        String outputString = String.format(Locale.US, "-%d%%", discountRate);
        return outputString;
    }

    public String getFormatTitle(Context context) {
        String formatTitle = this.title;

        if (packageType != null && context != null) {
            if (packageType == PackageType.SINGLE) {
                if (this.productList != null && this.productList.size() > 0) {
                    ProductView product = this.productList.get(0);
                    if (product != null) {
                        // The package title is passed along, and the product builds the final
                        // wording from it.
                        formatTitle = product.getFormatTitle(context, this.title);
                    }
                }
            }

            return formatTitle;
        }

        return formatTitle;
    }

    /**
     * Only a SINGLE package with a non-null first product yields count text; every other case
     * returns an empty string, never null.
     */
    public String getCountString(Context context) {
        if (packageType != null && context != null) {
            if (packageType == PackageType.SINGLE) {
                if (productList != null && productList.size() > 0) {
                    ProductView product = productList.get(0);
                    if (product != null) {
                        return product.getCountString(context);
                    }
                }
            }

            return "";
        }

        return "";
    }
}
