/*
 * Reorders a notice list once, in the constructor, and leaves the results in two public lists.
 * Banners of all three kinds are dropped, and page and other notices go to separate lists.
 * Maintenance notices go straight to the front of the result. Update and forceupdate notices
 * compete until one is chosen, and the losers go to skippedUpdates. Afterwards the chosen update
 * is placed at or near the front, then the other notices and the page notices are appended, each
 * sorted by descending id.
 */
package jp.quatenex.common.android.notice.notification.filter;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationType;

/**
 * 결과물을 재배치하는 객체<br/>
 * 우선순위는 아래와 같습니다.<br/>
 * 1. 점검 공지<br/>
 * 2. 업데이트 공지 (2개이상인경우 조건에 맞는 하나만 보여줌)<br/>
 * 3. 기타 공지<br/>
 * 4. 페이지 공지<br/>
 * 배너 공지는 결과에 포함하지 않습니다.<br/>
 */
public final class NoticePrioritizer {

    /**
     * Final ordered result; it is complete once the constructor returns and never holds a banner.
     */
    public List<Notification2> sortedNotices = new ArrayList<Notification2>();

    /**
     * Update or forceupdate notices that lost to the chosen one, in the order they were displaced.
     */
    public List<Notification2> skippedUpdates = new ArrayList<Notification2>();

    public NoticePrioritizer(List<Notification2> targetList) {

        // The list and each of its elements are dereferenced, so neither may be null.
        prioritize(targetList);
    }

    /**
     * priority에 따라 재배치합니다.
     */
    private void prioritize(List<Notification2> notificationList) {

        // 페이지 형 공지
        List<Notification2> pageList = new ArrayList<Notification2>();

        List<Notification2> normalList = new ArrayList<Notification2>();

        // 하나여야 하는 업데이트 처리
        Notification2 validUpdateNotification = null;

        for (Notification2 notification : notificationList) {
            if (NotificationType.parse(notification.type) == NotificationType.page) {
                pageList.add(notification);
            } else if (NotificationType.parse(notification.type) == NotificationType.banner ||
                    NotificationType.parse(notification.type) == NotificationType.banner2 ||
                    NotificationType.parse(notification.type) == NotificationType.bannerlg) {
                // 배너 공지는 목록에 넣지 않음
                continue;
            } else if (NotificationType.parse(notification.type) == NotificationType.update ||
                    NotificationType.parse(notification.type) == NotificationType.forceupdate) {

                // 초기값
                if (validUpdateNotification == null) {
                    validUpdateNotification = notification;
                    continue;
                }

                // forceupdate 다음의 일반 update는 거르고, 일반 update 다음에 forceupdate가 들어오면
                // 앞의것을 뒤에것으로 대체함. 그 외에는 id가 작지 않은 뒤의것으로 대체함.
                boolean useSecond = false;
                // Example: forceupdate id 5 then update id 9 keeps id 5 and skips 9; update id 9
                // then forceupdate id 3 switches to id 3; two notices of the same kind keep the
                // larger id, and on equal ids the later one wins.
                if (NotificationType.parse(validUpdateNotification.type) == NotificationType.forceupdate
                        && NotificationType.parse(notification.type) != NotificationType.forceupdate) {
                    useSecond = false;
                } else if (NotificationType.parse(validUpdateNotification.type) != NotificationType.forceupdate
                        && NotificationType.parse(notification.type) == NotificationType.forceupdate) {
                    useSecond = true;
                } else if (notification.id < validUpdateNotification.id) {
                    useSecond = false;
                } else {
                    useSecond = true;
                }

                if (useSecond == false) {
                    skippedUpdates.add(notification);
                } else {
                    skippedUpdates.add(validUpdateNotification);
                    validUpdateNotification = notification;
                }
            } else if (NotificationType.parse(notification.type) == NotificationType.maintenance) {
                // Inserting at index 0 puts several maintenance notices in reverse input order,
                // ahead of everything added later.
                sortedNotices.add(0, notification);
            } else {
                normalList.add(notification);
            }
        }
        NoticeSorter.sort(normalList);
        NoticeSorter.sort(pageList);

        if (validUpdateNotification != null) {
            // A plain update goes just after a leading maintenance notice, so [M] becomes [M, U];
            // a forceupdate, or any update with no maintenance present, takes index 0, so [M]
            // becomes [F, M].
            if (sortedNotices.size() > 0 &&
                    NotificationType.parse(sortedNotices.get(0).type) == NotificationType.maintenance &&
                    NotificationType.parse(validUpdateNotification.type) != NotificationType.forceupdate) {
                sortedNotices.add(1, validUpdateNotification);
            } else {
                sortedNotices.add(0, validUpdateNotification);
            }

        }

        if (normalList.size() > 0) {
            sortedNotices.addAll(normalList);
        }

        if (pageList.size() > 0) {
            sortedNotices.addAll(pageList);
        }
    }
}
