/*
 * Sorts notice lists in place so that the largest id comes first.
 */
package jp.quatenex.common.android.notice.notification.filter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.quatenex.common.android.notice.notification.model.Notification2;

/**
 * 가장 큰 id를 맨 앞으로 가져오기 위함
 * 
 */
public final class NoticeSorter {

    static final class PriorityComparator implements Comparator {

        @Override
        public final int compare(Object lhs, Object rhs) {
            Notification2 n1 = (Notification2) lhs;
            Notification2 n2 = (Notification2) rhs;

            // Reversed comparison gives descending id: ids 3, 7, 5 sort to 7, 5, 3; equal ids
            // return 0, and Collections.sort is stable, so they keep their input order.
            if (n1.id < n2.id) {
                return 1;
            } else if (n1.id > n2.id) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    public static void sort(List<Notification2> targetList) {
        Collections.sort(targetList, new PriorityComparator());
    }
}
