/*
 * Resolves Android data binding objects for this app's layouts. A layout resource id is first
 * turned into a local case number through layoutIds. The root view's tag is then checked against
 * the one tag string expected for that case, and only then is the matching binding class built
 * from the component and view. LayoutIdMap gives the reverse lookup from tag string to layout id,
 * and BrIdMap turns numeric binding property ids into names. layoutIds, the switch in
 * getDataBinder and LayoutIdMap all list the same 31 layouts, so adding or removing a layout means
 * editing all three in step, while collectDependencies adds the base adapters mapper alongside
 * this one.
 */
package com.linecorp.linecast;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.linecorp.linecast.databinding.BannerBinding;
import com.linecorp.linecast.databinding.CountryCodeItemBinding;
import com.linecorp.linecast.databinding.CountryItemBinding;
import com.linecorp.linecast.databinding.CountryPickBaseItemBinding;
import com.linecorp.linecast.databinding.DmChatBinding;
import com.linecorp.linecast.databinding.DmChatDownBinding;
import com.linecorp.linecast.databinding.DmFollowingBinding;
import com.linecorp.linecast.databinding.DmItemBinding2;
import com.linecorp.linecast.databinding.DmItemMenuBindingImpl;
import com.linecorp.linecast.databinding.DmListBindingImpl;
import com.linecorp.linecast.databinding.DmMessageListBinding;
import com.linecorp.linecast.databinding.DmNewMessageSearchTypeFragmentBinding;
import com.linecorp.linecast.databinding.DmNotiItemBindingImpl;
import com.linecorp.linecast.databinding.DmSearchBarLayoutBinding;
import com.linecorp.linecast.databinding.DmSearchBinding;
import com.linecorp.linecast.databinding.DmTabContentBinding;
import com.linecorp.linecast.databinding.DmTitleContainerBinding;
import com.linecorp.linecast.databinding.DmVipBindingImpl;
import com.linecorp.linecast.databinding.EmptyPageButtonBinding;
import com.linecorp.linecast.databinding.FragmentCountryPickerSelectBinding;
import com.linecorp.linecast.databinding.FragmentDecorateMenu2Binding;
import com.linecorp.linecast.databinding.ItemDmBindingImpl;
import com.linecorp.linecast.databinding.OptionItemsBindingImpl;
import com.linecorp.linecast.databinding.P7PlayerHeaderBinding;
import com.linecorp.linecast.databinding.PagerLayoutBinding;
import com.linecorp.linecast.databinding.ProgressRetryBinding;
import com.linecorp.linecast.databinding.RankingItemBinding;
import com.linecorp.linecast.databinding.SignupInfoBindingImpl;
import com.linecorp.linecast.databinding.SignupOptionBindingImpl;
import com.linecorp.linecast.databinding.TextItemBinding;
import com.linecorp.linecast.databinding.TitleBarLayoutBinding;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless apart from the static tables below, so every instance answers the same way and the
 * lookups have no ordering requirement beyond class initialization.
 */
public final class AppDataBinderMapper extends DataBinderMapper {
    /**
     * Maps each R.layout id to a local case number from 1 to 31 used by the switch in
     * getDataBinder. SparseIntArray.get returns 0 for a key that was never put, so 0 means the
     * layout is not handled here, which is why numbering starts at 1. The capacity of 31 equals
     * the number of entries, so filling it never grows the arrays.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(31);

    static {
        // The numbers here must match the case labels below one for one; for example
        // R.layout.dm_user_item is put as 23, and case 23 builds DmItemBinding2 only when the
        // view's tag is "layout/dm_user_item_0".
        layoutIds.put(R.layout.country_pick_base_item, 1);
        layoutIds.put(R.layout.country_pick_letter_item, 2);
        layoutIds.put(R.layout.country_pick_text_item, 3);
        layoutIds.put(R.layout.dm_chat_fragment, 4);
        layoutIds.put(R.layout.dm_chat_title_layout, 5);
        layoutIds.put(R.layout.dm_filtered_message_list_fragment, 6);
        layoutIds.put(R.layout.dm_friends_fragment, 7);
        layoutIds.put(R.layout.dm_gift_container_fragment, 8);
        layoutIds.put(R.layout.dm_image_preview_activity, 9);
        layoutIds.put(R.layout.dm_image_preview_fragment, 10);
        layoutIds.put(R.layout.dm_lan_banner_view, 11);
        layoutIds.put(R.layout.dm_message_list_fragment, 12);
        layoutIds.put(R.layout.dm_message_list_noti_item, 13);
        layoutIds.put(R.layout.dm_new_message_activity, 14);
        layoutIds.put(R.layout.dm_new_message_following_fragment, 15);
        layoutIds.put(R.layout.dm_new_message_search_fragment, 16);
        layoutIds.put(R.layout.dm_new_message_search_type_fragment, 17);
        layoutIds.put(R.layout.dm_search_bar_layout, 18);
        layoutIds.put(R.layout.dm_search_streamer_item_layout, 19);
        layoutIds.put(R.layout.dm_search_title_item_layout, 20);
        layoutIds.put(R.layout.dm_send_image_preview_activity, 21);
        layoutIds.put(R.layout.dm_title_layout, 22);
        layoutIds.put(R.layout.dm_user_item, 23);
        layoutIds.put(R.layout.empty_page_layout, 24);
        layoutIds.put(R.layout.fragment_country_picker_select, 25);
        layoutIds.put(R.layout.fragment_decorate_menu, 26);
        layoutIds.put(R.layout.fragment_decorate_menu2, 27);
        layoutIds.put(R.layout.fragment_sign_up_info, 28);
        layoutIds.put(R.layout.fragment_sign_up_optional, 29);
        layoutIds.put(R.layout.load_data_state_layout, 30);
        layoutIds.put(R.layout.player_landscape_header, 31);
    }

    /**
     * Builds the binding for a single root view, or returns null when layoutId is not in layoutIds
     * so the layout is left to other mappers such as the one from collectDependencies. A known
     * layout never yields null, because layoutIds holds only the values 1 to 31 and each of those
     * has a case that either constructs its binding or throws.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // The tag is checked only after the layout is known to be handled here, so an untagged
            // view with an unknown layout id still gets null rather than this exception.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case tests its expected string with equals against the tag object, so a tag
            // that is not a String, or that names another variant such as a suffix other than _0,
            // fails the test and reaches the IllegalArgumentException, whose message includes the
            // received tag to show what was found.
            switch (localizedLayoutId) {
                case 1:
                    // Trace for case 1: a view inflated from country_pick_base_item with tag
                    // "layout/country_pick_base_item_0" passes and gets a new
                    // CountryPickBaseItemBinding; the same layout id with any other tag throws on
                    // the next statement.
                    if ("layout/country_pick_base_item_0".equals(tag)) {
                        return new CountryPickBaseItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for country_pick_base_item is invalid. Received: " + tag);
                case 2:
                    if ("layout/country_pick_letter_item_0".equals(tag)) {
                        return new CountryCodeItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for country_pick_letter_item is invalid. Received: " + tag);
                case 3:
                    if ("layout/country_pick_text_item_0".equals(tag)) {
                        return new CountryItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for country_pick_text_item is invalid. Received: " + tag);
                case 4:
                    if ("layout/dm_chat_fragment_0".equals(tag)) {
                        return new DmChatBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_chat_fragment is invalid. Received: " + tag);
                case 5:
                    if ("layout/dm_chat_title_layout_0".equals(tag)) {
                        return new DmItemMenuBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_chat_title_layout is invalid. Received: " + tag);
                case 6:
                    if ("layout/dm_filtered_message_list_fragment_0".equals(tag)) {
                        return new DmListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_filtered_message_list_fragment is invalid. Received: " + tag);
                case 7:
                    if ("layout/dm_friends_fragment_0".equals(tag)) {
                        return new DmTitleContainerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_friends_fragment is invalid. Received: " + tag);
                case 8:
                    if ("layout/dm_gift_container_fragment_0".equals(tag)) {
                        return new DmVipBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_gift_container_fragment is invalid. Received: " + tag);
                case 9:
                    if ("layout/dm_image_preview_activity_0".equals(tag)) {
                        return new DmChatDownBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_image_preview_activity is invalid. Received: " + tag);
                case 10:
                    if ("layout/dm_image_preview_fragment_0".equals(tag)) {
                        return new PagerLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_image_preview_fragment is invalid. Received: " + tag);
                case 11:
                    if ("layout/dm_lan_banner_view_0".equals(tag)) {
                        return new BannerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_lan_banner_view is invalid. Received: " + tag);
                case 12:
                    if ("layout/dm_message_list_fragment_0".equals(tag)) {
                        return new DmMessageListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_message_list_fragment is invalid. Received: " + tag);
                case 13:
                    if ("layout/dm_message_list_noti_item_0".equals(tag)) {
                        return new DmNotiItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_message_list_noti_item is invalid. Received: " + tag);
                case 14:
                    if ("layout/dm_new_message_activity_0".equals(tag)) {
                        return new DmFollowingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_new_message_activity is invalid. Received: " + tag);
                case 15:
                    if ("layout/dm_new_message_following_fragment_0".equals(tag)) {
                        return new DmSearchBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_new_message_following_fragment is invalid. Received: " + tag);
                case 16:
                    if ("layout/dm_new_message_search_fragment_0".equals(tag)) {
                        return new DmTabContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_new_message_search_fragment is invalid. Received: " + tag);
                case 17:
                    if ("layout/dm_new_message_search_type_fragment_0".equals(tag)) {
                        return new DmNewMessageSearchTypeFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_new_message_search_type_fragment is invalid. Received: " + tag);
                case 18:
                    if ("layout/dm_search_bar_layout_0".equals(tag)) {
                        return new DmSearchBarLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_search_bar_layout is invalid. Received: " + tag);
                case 19:
                    if ("layout/dm_search_streamer_item_layout_0".equals(tag)) {
                        return new RankingItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_search_streamer_item_layout is invalid. Received: " + tag);
                case 20:
                    if ("layout/dm_search_title_item_layout_0".equals(tag)) {
                        return new TextItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_search_title_item_layout is invalid. Received: " + tag);
                case 21:
                    if ("layout/dm_send_image_preview_activity_0".equals(tag)) {
                        return new TitleBarLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_send_image_preview_activity is invalid. Received: " + tag);
                case 22:
                    if ("layout/dm_title_layout_0".equals(tag)) {
                        return new ItemDmBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_title_layout is invalid. Received: " + tag);
                case 23:
                    if ("layout/dm_user_item_0".equals(tag)) {
                        return new DmItemBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dm_user_item is invalid. Received: " + tag);
                case 24:
                    if ("layout/empty_page_layout_0".equals(tag)) {
                        return new EmptyPageButtonBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for empty_page_layout is invalid. Received: " + tag);
                case 25:
                    if ("layout/fragment_country_picker_select_0".equals(tag)) {
                        return new FragmentCountryPickerSelectBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_country_picker_select is invalid. Received: " + tag);
                case 26:
                    if ("layout/fragment_decorate_menu_0".equals(tag)) {
                        return new OptionItemsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_decorate_menu is invalid. Received: " + tag);
                case 27:
                    if ("layout/fragment_decorate_menu2_0".equals(tag)) {
                        return new FragmentDecorateMenu2Binding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_decorate_menu2 is invalid. Received: " + tag);
                case 28:
                    if ("layout/fragment_sign_up_info_0".equals(tag)) {
                        return new SignupInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_info is invalid. Received: " + tag);
                case 29:
                    if ("layout/fragment_sign_up_optional_0".equals(tag)) {
                        return new SignupOptionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_up_optional is invalid. Received: " + tag);
                case 30:
                    if ("layout/load_data_state_layout_0".equals(tag)) {
                        return new ProgressRetryBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for load_data_state_layout is invalid. Received: " + tag);
                case 31:
                    if ("layout/player_landscape_header_0".equals(tag)) {
                        return new P7PlayerHeaderBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for player_landscape_header is invalid. Received: " + tag);
            }
        }
        // Reached only when the layoutIds lookup gave 0, that is for a layout id this mapper does
        // not list.
        return null;
    }

    /**
     * Handles layouts whose binding would span several root views; this mapper builds no binding
     * in that form. It returns null for a null or empty array, for an unknown layout, or when the
     * first view carries a tag, and throws only when the layout is known but views[0] has no tag.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The checks short-circuit left to right, so views.length is read only for a non-null
        // array and views[0] only for a non-empty one with a known layout; for example an empty
        // array with a known layout returns null instead of failing on views[0].
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        // Same message as the single-view overload, so both forms report a missing tag
        // identically.
        throw new RuntimeException("view must have a tag");
    }

    /**
     * Reverse lookup from a root view's tag string to its layout id. A null tag returns 0 before
     * the map is touched, and a tag not in LayoutIdMap also returns 0, the same value
     * getDataBinder treats as not handled.
     */
    @Override
    public final int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The Integer is checked before unboxing, because unboxing the null that a missing key
        // returns would throw NullPointerException.
        Integer tmpVal = LayoutIdMap.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Returns the name registered in BrIdMap for a binding property id; for example 29 gives
     * "viewModel", while any id outside 0 to 36 gives null because SparseArray.get returns null
     * for absent keys.
     */
    @Override
    public final String convertBrIdToString(int localId) {
        return BrIdMap.brIdNames.get(localId);
    }

    /**
     * Adds the base adapters library's DataBinderMapperImpl as a dependency so its ids and layouts
     * are resolved alongside this mapper's. A new one-element list holding a new instance is built
     * on each call.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        // The list capacity of 1 matches the single dependency added.
        result.add(new DataBinderMapperImpl());
        return result;
    }

    /**
     * Holds the tag-to-layout table in its own nested class, so the table is initialized on the
     * first read of tagToLayoutId, which happens on the first getLayoutId call with a non-null
     * tag.
     */
    static final class LayoutIdMap {
        /**
         * Keys are exactly the strings the switch in getDataBinder accepts, so a view tagged with
         * any key here, passed together with the id getLayoutId returns for that key, gets a
         * binding. With a requested capacity of 31, HashMap uses 32 buckets and a resize threshold
         * of 24 at the default load factor, so inserting these 31 entries causes one resize to 64
         * buckets.
         */
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(31);

        static {
            // Each value is the same R.layout constant that layoutIds maps, so a tag leads back to
            // the layout id whose lookup selects the case that accepts that tag; for example
            // "layout/country_pick_base_item_0" gives R.layout.country_pick_base_item, which
            // layoutIds maps to 1.
            tagToLayoutId.put("layout/country_pick_base_item_0", R.layout.country_pick_base_item);
            tagToLayoutId.put("layout/country_pick_letter_item_0", R.layout.country_pick_letter_item);
            tagToLayoutId.put("layout/country_pick_text_item_0", R.layout.country_pick_text_item);
            tagToLayoutId.put("layout/dm_chat_fragment_0", R.layout.dm_chat_fragment);
            tagToLayoutId.put("layout/dm_chat_title_layout_0", R.layout.dm_chat_title_layout);
            tagToLayoutId.put("layout/dm_filtered_message_list_fragment_0", R.layout.dm_filtered_message_list_fragment);
            tagToLayoutId.put("layout/dm_friends_fragment_0", R.layout.dm_friends_fragment);
            tagToLayoutId.put("layout/dm_gift_container_fragment_0", R.layout.dm_gift_container_fragment);
            tagToLayoutId.put("layout/dm_image_preview_activity_0", R.layout.dm_image_preview_activity);
            tagToLayoutId.put("layout/dm_image_preview_fragment_0", R.layout.dm_image_preview_fragment);
            tagToLayoutId.put("layout/dm_lan_banner_view_0", R.layout.dm_lan_banner_view);
            tagToLayoutId.put("layout/dm_message_list_fragment_0", R.layout.dm_message_list_fragment);
            tagToLayoutId.put("layout/dm_message_list_noti_item_0", R.layout.dm_message_list_noti_item);
            tagToLayoutId.put("layout/dm_new_message_activity_0", R.layout.dm_new_message_activity);
            tagToLayoutId.put("layout/dm_new_message_following_fragment_0", R.layout.dm_new_message_following_fragment);
            tagToLayoutId.put("layout/dm_new_message_search_fragment_0", R.layout.dm_new_message_search_fragment);
            tagToLayoutId.put("layout/dm_new_message_search_type_fragment_0", R.layout.dm_new_message_search_type_fragment);
            tagToLayoutId.put("layout/dm_search_bar_layout_0", R.layout.dm_search_bar_layout);
            tagToLayoutId.put("layout/dm_search_streamer_item_layout_0", R.layout.dm_search_streamer_item_layout);
            tagToLayoutId.put("layout/dm_search_title_item_layout_0", R.layout.dm_search_title_item_layout);
            tagToLayoutId.put("layout/dm_send_image_preview_activity_0", R.layout.dm_send_image_preview_activity);
            tagToLayoutId.put("layout/dm_title_layout_0", R.layout.dm_title_layout);
            tagToLayoutId.put("layout/dm_user_item_0", R.layout.dm_user_item);
            tagToLayoutId.put("layout/empty_page_layout_0", R.layout.empty_page_layout);
            tagToLayoutId.put("layout/fragment_country_picker_select_0", R.layout.fragment_country_picker_select);
            tagToLayoutId.put("layout/fragment_decorate_menu_0", R.layout.fragment_decorate_menu);
            tagToLayoutId.put("layout/fragment_decorate_menu2_0", R.layout.fragment_decorate_menu2);
            tagToLayoutId.put("layout/fragment_sign_up_info_0", R.layout.fragment_sign_up_info);
            tagToLayoutId.put("layout/fragment_sign_up_optional_0", R.layout.fragment_sign_up_optional);
            tagToLayoutId.put("layout/load_data_state_layout_0", R.layout.load_data_state_layout);
            tagToLayoutId.put("layout/player_landscape_header_0", R.layout.player_landscape_header);
        }
    }

    /**
     * Names for binding property ids, read only through convertBrIdToString.
     */
    static final class BrIdMap {
        /**
         * The 37 entries, ids 0 to 36, fit within the initial capacity of 38 without growing.
         */
        static final SparseArray<String> brIdNames = new SparseArray<>(38);

        static {
            // Id 0 is the "_all" entry. Ids 10 and 28 hold names that differ only in the case of
            // the first letter, and each id returns its own spelling.
            brIdNames.put(0, "_all");
            brIdNames.put(1, "loadDataStatePresenter");
            brIdNames.put(2, "decorateMenuViewModel");
            brIdNames.put(3, "loadDataState");
            brIdNames.put(4, "chatListViewModel");
            brIdNames.put(5, "giftContainerPresenter");
            brIdNames.put(6, "countryPickerTextItem");
            brIdNames.put(7, "bottomLayoutPresenter");
            brIdNames.put(8, "countryPickerPresenter");
            brIdNames.put(9, "dMLanBannerViewPresenter");
            brIdNames.put(10, "LandscapeHeaderViewModel");
            brIdNames.put(11, "dMMessageListNotificationItem");
            brIdNames.put(12, "titleBar");
            brIdNames.put(13, "imagePreviewViewModel");
            brIdNames.put(14, "decorateMenuPresenter");
            brIdNames.put(15, "countryPickerViewModel");
            brIdNames.put(16, "dMSearchTitleItem");
            brIdNames.put(17, "scrollListener");
            brIdNames.put(18, "adapter");
            brIdNames.put(19, "emptyPage");
            brIdNames.put(20, "countryPickerCountryItem");
            brIdNames.put(21, "dMUserItemPresenter");
            brIdNames.put(22, "dMFollowingStreamerItemPresenter");
            brIdNames.put(23, "titleBarPresenter");
            brIdNames.put(24, "imagePreviewPresenter");
            brIdNames.put(25, "layoutManager");
            brIdNames.put(26, "dMNewMessageActivityViewModel");
            brIdNames.put(27, "giftContainerViewModel");
            brIdNames.put(28, "landscapeHeaderViewModel");
            brIdNames.put(29, "viewModel");
            brIdNames.put(30, "countryPickerLetterItem");
            brIdNames.put(31, "dMSearchStreamerItem");
            brIdNames.put(32, "dMLanBannerView");
            brIdNames.put(33, "emptyPagePresenter");
            brIdNames.put(34, "dMNewMessagePagePresenter");
            brIdNames.put(35, "notificationItemPresenter");
            brIdNames.put(36, "dMUserItem");
        }
    }
}
