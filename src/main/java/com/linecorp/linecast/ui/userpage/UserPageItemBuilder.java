/*
 * Builds the rows of the user page menu. Construction stores the fragment, user home data, event
 * bus and two caller-owned lists, then fills the menu item list with eight fixed entries. Their
 * labels come from the fragment, and some badges and the VIP state come from the home data.
 * buildListItems then turns each entry into a row view chosen by its type, appends it to the row
 * list and returns that list. Both lists are the caller's own objects, so the caller sees them
 * change.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import androidx.annotation.DrawableRes;

import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.UserHome;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class UserPageItemBuilder {
    MyPageEndNewFragment fragment;

    UserHome home;
    private ArrayList<UserPageMenuItem> items = new ArrayList<>(8);
    private EventBus eventBus;

    ArrayList<ItemView> listItems = new ArrayList<>();

    private static UserPageItemBuilder instance;

    /**
     * Fields must be assigned before populateItems runs, since it reads fragment and home; both
     * must be non-null here, and the passed items list is cleared and refilled in place.
     */
    private UserPageItemBuilder(ArrayList<UserPageMenuItem> items, UserHome userHome, ArrayList<ItemView> listItems, MyPageEndNewFragment fragment, EventBus eventBus) {
        this.items = items;
        this.fragment = fragment;
        this.home = userHome;
        this.listItems = listItems;
        this.eventBus = eventBus;
        populateItems();
    }

    /**
     * Returns the stored instance when one is set; otherwise builds a new builder, which
     * repopulates the given items list.
     */
    public static UserPageItemBuilder getInstance(ArrayList<UserPageMenuItem> items,
                                                  UserHome userhome, ArrayList<ItemView> listItems, MyPageEndNewFragment fragment, EventBus eventBus){
        if(instance == null){
            return new UserPageItemBuilder(items, userhome, listItems, fragment, eventBus);
        }
        return instance;
    }

    /**
     * Entries keep the order populateItems gave them, so rows come out as STAR, INVENTORY,
     * ITEM_SHOP, VIP, STREAM, MISSION, CHECK_IN, EVENT. A type with no branch here is skipped.
     * Rows are appended without clearing listItems, so each call adds another full set.
     */
    public final ArrayList<ItemView> buildListItems(){
        for (int i = 0; i < items.size(); i++){
            if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.MISSION)){
                listItems.add(new UserInfoListMissionItem(items.get(i), fragment, eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.STREAM)){
                listItems.add(new UserInfoListStreamItem(items.get(i), eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.CHECK_IN)){
                listItems.add(new UserInfoListCheckInItem(items.get(i), eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.VIP)){
                // VIP passes a null badge type when home is null, while INVENTORY and ITEM_SHOP
                // below read home directly and need it non-null.
                listItems.add(new UserInfoListVipItem(items.get(i), home != null ? home.getVipBadgeType() : null, eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.EVENT)){
                listItems.add(new UserInfoListEventItem(items.get(i), eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.INVENTORY)){
                listItems.add(new UserInfoListInventoryItem(items.get(i),home.isInventoryNotification(), eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.ITEM_SHOP)){
                listItems.add(new UserInfoListItemShopItem(items.get(i), home.isItemShopNotification(), eventBus));
            }else if(items.get(i).type.equals(MyPageEndNewFragment.MyPageItemType.STAR)){
                listItems.add(new UserInfoListItemStarItem(items.get(i), eventBus));
            }
        }
        return listItems;
    }

    final void populateItems() {
        // Clearing first keeps repeated calls from stacking duplicates; the list ends with exactly
        // eight entries.
        items.clear();
        items.add(createItem(
            R.drawable.mypage_icn_gems,
            fragment.getString(R.string.liveglobal_userpage_button_gems),
            false,
            MyPageEndNewFragment.MyPageItemType.STAR,
            false, null));
        items.add(createItem(
            R.drawable.my_user_page_items,
            fragment.getString(R.string.liveglobal_userpage_button_items),
            false,
            MyPageEndNewFragment.MyPageItemType.INVENTORY,
            false, null));
        items.add(createItem(
            R.drawable.my_user_page_shop,
            fragment.getString(R.string.liveglobal_userpage_button_itemshop),
            false,
            MyPageEndNewFragment.MyPageItemType.ITEM_SHOP,
            false, null));
        // Only the VIP entry carries the streamer's VIP flag and VIP time info; every other entry
        // passes false and null.
        items.add(createItem(
            R.drawable.my_user_page_vip,
            fragment.getString(R.string.liveglobal_vip_desc_vip),
            false,
            MyPageEndNewFragment.MyPageItemType.VIP,
            home.getStreamer().isVipUser(), home.getVipUserTimeInfo()));
        // STREAM is the one entry badged unconditionally; MISSION below is badged only while home
        // reports an ongoing pledge.
        items.add(createItem(
            R.drawable.my_user_page_streams,
            fragment.getString(R.string.search_result_stream),
            true,
            MyPageEndNewFragment.MyPageItemType.STREAM,
            false, null));
        items.add(createItem(
            R.drawable.my_user_page_pkandmission,
            fragment.getString(R.string.liveglobal_userpage_button_battlesandmissions),
            home.isOngoingPledge(),
            MyPageEndNewFragment.MyPageItemType.MISSION,
            false, null));
        items.add(createItem(
            R.drawable.my_user_page_checkin,
            fragment.getString(R.string.checkin_title),
            false,
            MyPageEndNewFragment.MyPageItemType.CHECK_IN,
            false, null));
        items.add(createItem(
            R.drawable.my_user_page_event,
            fragment.getString(R.string.liveglobal_userpage_button_events),
            false,
            MyPageEndNewFragment.MyPageItemType.EVENT,
            false, null));
    }

    /**
     * Starts every counter at zero and the balance at null, so each new entry has zeroed counts
     * and no balance.
     */
    private static UserPageMenuItem createItem(@DrawableRes int resId, String name, boolean hasBadge, MyPageEndNewFragment.MyPageItemType myPageType, boolean vipUser, ServerTime vipUserTimeInfo) {
        UserPageMenuItem item = new UserPageMenuItem();
        item.iconResId = resId;
        item.name = name;
        item.count = 0;
        item.subCount = 0;
        item.amount = 0L;
        item.balance = null;
        item.hasBadge = hasBadge;
        item.type = myPageType;
        item.vipUser = vipUser;
        item.vipUserTimeInfo = vipUserTimeInfo;
        return item;
    }

    /**
     * Pairs a menu item type with its view; instances are made only through of.
     */
    public static final class UserPageItemHolder {
        public final MyPageEndNewFragment.MyPageItemType type;
        public final View view;

        private UserPageItemHolder(MyPageEndNewFragment.MyPageItemType type, View view) {
            this.type = type;
            this.view = view;
        }

        protected static UserPageItemHolder of(MyPageEndNewFragment.MyPageItemType type, View view) {
            return new UserPageItemHolder(type, view);
        }
    }
}
