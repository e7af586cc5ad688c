package jp.quatenex.common.android.notice;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.notification.data.ServerTime2;
import jp.quatenex.common.android.notice.notification.model.Notification2;

/**
 * The banner notices meant for one place in the app: the stored banners that are currently valid
 * and name that view (for instance "Home_Banner" or "HomeView").
 */
public final class NoticeBannerStore {

    private NoticeBannerStore() {
    }

    public static List<Notification2> getBanners(String view) {
        List<Notification2> banners = new ArrayList<Notification2>();
        for (Notification2 notice : ServerTime2.getBannerNotices()) {
            if (view != null && view.equals(notice.view)) {
                banners.add(notice);
            }
        }
        return banners;
    }
}
