package jp.quatenex.common.android.notice.notification.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.notification.data.ServerTime2;
import jp.quatenex.common.android.notice.notification.db.NotificationDbHelper;
import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationStatus;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.TargetVersionType;
import jp.quatenex.common.android.notice.notification.NotificationState;
import jp.quatenex.common.android.notice.util2.DeviceInfo2;
import jp.quatenex.common.android.notice.util2.NoticeCache;
import jp.quatenex.common.android.notice.util2.StringUtil;

public final class NoticeFilter {

    /**
     * interval 계산하기 위한 millis. (1시간)
     */
    public static long intervalMillis = 60 * 60 * 1000;

    private static Logger logger = new Logger("LAN-NotificationUtil");

    public interface FilterRule {
        /**
         * @param n 유효성을 확인할 공지
         * @return 해당공지가 유효할 경우 true를 리턴
         */
        public boolean accept(Notification2 n);
    }
    
    /**
    * showAlways 플래그가 있거나 maintenance, forceupdate 타입인 공지만 통과시킨다.
    */
    public static final class ImmediatelyFilter implements FilterRule {
    
        @Override
        public boolean accept(Notification2 n) {
            
            NotificationType nt = NotificationType.parse(n.type);
            
            // showAlways is checked before the type, so it passes any type, including banners.
            if(n.immediately) {
                return true;
            }

            if (nt == NotificationType.maintenance ||
                    nt == NotificationType.forceupdate) {
                return true;
            }

            logger.log("filtered by ImmediatelyFilter. id:" + n.id + " type:" + NotificationType.parse(n.type) + " title:" + n.title);
            return false;
        }
        
    }

    /**
     * 화면보여주기 옵션(노출 타입 목록)에 따라서 공지를 추려준다.
     * : 타입 목록이 null이면 모두 통과시킨다.
     */
    public static final class ShowingOptionFilter implements FilterRule {
    	
        public List<NotificationType> types = null;

        public ShowingOptionFilter(List<NotificationType> types) {
            this.types  = types;
        }

        @Override
        public boolean accept(Notification2 n) {

            // A null list means no restriction. An empty list rejects everything.
            if(types == null) {
                return true;
            }
            
            if (types.contains(NotificationType.parse(n.type))) {
                return true;
            } else {
                logger.log("filtered by ShowingOptionFilter. id:" + n.id + " type:" + NotificationType.parse(n.type) + " title:" + n.title);
                return false;
            }
        }
    }

    /**
     * 디바이스에서 노출 가능한 Banner Type인지 확인한다.
     * 
     */
    public static final class BannerOptionFilter implements FilterRule {
        
        String viewId = "";
        
        public BannerOptionFilter(String viewId) {
            this.viewId = viewId;
        }

        @Override
        public boolean accept(Notification2 n) {
            
            // Only banner2 and bannerlg can pass. Every other type is rejected, including plain
            // banner.
            if(NotificationType.parse(n.type) == NotificationType.banner2 || 
            		NotificationType.parse(n.type) == NotificationType.bannerlg) {
                // With no viewId configured, any banner2 or bannerlg passes whatever its own
                // viewId.
                if(viewId == null || viewId.length() == 0) {
                    return true;
                }
                else if(viewId.equalsIgnoreCase(n.view)) {
                    return true;
                }
            }
            
            logger.log("filtered by BannerOptionFilter. id:" + n.id + " type:" + NotificationType.parse(n.type) + " title:" + n.title + " noticeViewId : " + n.view);
            return false;
        }
    }

    /**
     * 시간 기준 유효성 확인 할때 2가지 기준이 존재함.
     */
    public static final class TimeCheckMode {

        /**
         * close millisec 기준으로만 체크한다.
         */
        public static final int CLOSE_ONLY = 1;

        /**
         * open millisec, close millisec 기준으로 모두 체크 한다.
         */
        public static final int OPEN_AND_CLOSE = 2;
    }

    /**
     * 입력받은 NotificationList중 사용자의 조건에 맞는 것들만 필터링 해서 리턴함
     * 필터 조건 : status가 opened 인지 확인, open/close시간, interval, OS/버전, startup 여부
     * 
     * @param list 필터링할 공지 목록
     * @param rule 추가로 적용할 필터 (null이면 적용하지 않음)
     * @return 조건에 맞는 공지 목록
     */
    public static List<Notification2> filterNotices(List<Notification2> list, FilterRule rule) {

        List<Notification2> newList = new ArrayList<Notification2>();

        if (list != null && list.size() > 0) {
            for (Notification2 n : list) {

                // The extra rule runs before the null check, so a rule given a null element must
                // handle it itself.
                if(rule != null && rule.accept(n) == false) {
                    continue;
                }

                // Despite its name, true here means the notice passed every check and is kept.
                boolean isFiltered = false;

                // 아래 모든 필터를 거치면 isFiltered를 true로 함.
                if (n == null) {
                    logger.log("isAvailableShowing :  notice is filtered by null.");
                } else if (isOpened(NotificationStatus.parse(n.status)) == false) {
                    logger.log("isAvailableShowing filtered by opened status:" + describeNotice(n));
                } else if (isWithinPeriod(n.open, n.close, TimeCheckMode.OPEN_AND_CLOSE) == false) {
                    logger.log("isAvailableShowing filtered by date." + describeNotice(n));
                } else if (isValidInterval(n) == false) {
                    logger.log("isAvailableShowing filtered by Interval." + describeNotice(n));
                } else if (isVersionAllowed(n, true) == false) {
                    logger.log("isAvailableShowing filtered by version." + describeNotice(n));
                } else if (!(n.immediately || n.startupOnly == NotificationState.isStartupState())) {
                    logger.log("isAvailableShowing filtered by startup only." + describeNotice(n));
                } else {
                    isFiltered = true;
                }
                
                if(isFiltered) {
                    logger.log("filterNoticeList add" + describeNotice(n));
                    newList.add(n);
                }
            }
        }

        return newList;
    }

    /**
     * 1. status값 확인 2. close 날짜기준으로 유효성 체크 3. 버전 확인 (max 조건만)
     * 
     * @param notification 확인할 공지
     * @return 유효한 공지이면 true
     */
    public static boolean isValidNotification(Notification2 notification) {

        if (notification == null) {
            logger.log("isValidNotification notice is filtered by null.");
            return false;
        }

        // Status가 opened인지 확인
        if (NoticeFilter.isOpened(NotificationStatus.parse(notification.status)) == false) {
            logger.log("isValidNotification filtered by status." + describeNotice(notification) + " status:" + NotificationStatus.parse(notification.status));
            return false;
        }

        // 노출기간 확인 ( 서버시간 기준으로 보정해서 )
        if (isWithinPeriod(notification.open, notification.close, TimeCheckMode.CLOSE_ONLY) == false) {
            logger.log("isValidNotification filtered by close timestamp." + describeNotice(notification) + " open:" + notification.open + " close:" + notification.close);
            return false;
        }

        // 버전 match 확인 - max만
        if (isVersionAllowed(notification, false) == false) {
            logger.log("isValidNotification filtered by version.:" + describeNotice(notification));
            return false;
        }

        return true;
    }

    private static boolean isOpened(NotificationStatus status) {

        if (status == NotificationStatus.OPENED)
            return true;
        else
            return false;
    }

    private static String describeNotice(Notification2 notification) {
        return " id:" + notification.id + " type:" + NotificationType.parse(notification.type) + " title:" + notification.title;
    }

    public static boolean isWithinPeriod(long open, long close, int timeCheckMode) {

        // The server-minus-device offset corrects the local clock. For example, server 1000 and
        // device 900 shift now by +100 ms.
        long diffServerTime = ServerTime2.getServerTimestamp() - ServerTime2.getLocalTimestamp();


        long time = System.currentTimeMillis() + diffServerTime;

        // close is exclusive once passed. A close equal to the corrected time still passes. open
        // is inclusive.
        if (close < time) {
            logger.log("filtered by close timestamp!!");
            return false;
        }
        if (timeCheckMode == TimeCheckMode.OPEN_AND_CLOSE && time < open) {
            return false;
        }
        return true;
    }

    /**
     * 공지의 DB 기록을 갱신한다.
     * required db access!
     * - true면   : 현재 시각으로 DB 등록
     * - false면  : DB 삭제
     * 
     * @param noticeId 공지 id
     * @param isNotFiltered DB 등록 여부
     */
    public static void updateDbRecord(long noticeId, boolean isNotFiltered) {
        NotificationDbHelper dbAdapter = new NotificationDbHelper(NoticeSdk.getContext());

        if (isNotFiltered) {
            // The saved read time is local device time, not server-corrected. isValidInterval
            // compares it with the local clock too.
            dbAdapter.saveNotification(noticeId, null, System.currentTimeMillis());
        }
        else {
            dbAdapter.deleteNotification(noticeId);

            logger.log("delete db data. noticeId -> " + noticeId);
        }
    }

    /**
     * interval 시간을 가지고 있는 Notification 객체의 유효성(디비 내부)을 확인하는 함수<br/>
     * 1. repeat 공지가 아닌 경우 -> true<br/>
     * 2. DB 기록이 없는 경우 -> false<br/>
     * 3. 읽은 시각이 없는 경우 -> true<br/>
     * 4. 읽은 시각으로부터 interval이 지났는지 확인하고, true/false 처리.
     * 
     * @param notification 확인할 공지
     * @return 노출 가능하면 true
     */
    private static boolean isValidInterval(Notification2 notification) {
        boolean isValid = true;

        long noticeId = notification.id;
        boolean isRepeat = notification.repeat;
        long intervalMili = notification.interval;

        // Non-repeat notices always pass without any DB access.
        if(isRepeat) {

            NotificationDbHelper dbAdapter = new NotificationDbHelper(NoticeSdk.getContext());

            NotificationDbHelper.NotificationRecord record = dbAdapter.getNotification(noticeId);
            if (record != null) {
                // A record with readTimestamp 0 means never read, so the notice is shown right
                // away.
                if (record.readTimestamp == 0) {
                    isValid = true;
                } else {
                    // Hidden until readTimestamp + interval hours has passed. For example, read at
                    // T with interval 2 means hidden until T + 7,200,000 ms.
                    if (System.currentTimeMillis() < record.readTimestamp + (intervalMili * intervalMillis)) {
                        isValid = false;
                    }
                }
            } else {
                // A repeat notice with no DB record is never shown. A record must be created
                // first, for example by updateDbRecord(id, true).
                isValid = false;
                logger.log("isValidInterval : not exist DB!, notification id -> " + noticeId);
            }
        }

        return isValid;
    }

    /**
     * 공지의 target 버전 조건에 현재 앱/플랫폼 버전이 맞는지 확인.
     * minSearch가 false이면 max 조건(le, eq의 상한)만 검사하고,
     * true이면 eq는 같은 버전만, ge 조건까지 검사함.
     * 
     * @param notification 확인할 공지
     * @param minSearch min 조건까지 검사할지 여부
     * @return 버전 조건에 맞으면 true
     */
    private static boolean isVersionAllowed(Notification2 notification, boolean minSearch) {

        List<NotificationTarget> targetList = notification.targets;
        // A null target list allows every version. Any single failing target rejects the whole
        // notice.
        if (targetList == null) {
            return true;
        }
        for (NotificationTarget target : targetList) {

            boolean isFiltered = true;
            if (target != null) {
                String versionAlias = null;
                // Any target type other than appVer is compared with the platform version.
                if (TargetVersionType.parse(target.type) == TargetVersionType.appVer)
                    versionAlias = DeviceInfo2.getAppVersion();
                else
                    versionAlias = DeviceInfo2.getPlatformVersion();

                String targetVersion = target.value;

                Scanner sc1 = new Scanner(StringUtil.truncateVersion(versionAlias));
                Scanner sc2 = new Scanner(StringUtil.truncateVersion(targetVersion));
                sc1.useDelimiter("\\.");
                sc2.useDelimiter("\\.");

                int result = 0;
                // Dotted numeric components are compared in order, stopping at the first component
                // that differs or is not an integer.
                while (sc1.hasNextInt() && sc2.hasNextInt()) {
                    int version1 = sc1.nextInt();
                    int version2 = sc2.nextInt();
                    if (version1 < version2) {
                        result = -1;
                        break;
                    } else if (version1 > version2) {
                        result = 1;
                        break;
                    }
                }

                // A trailing nonzero component makes the longer version larger, while trailing
                // zeros are equal. For example, 1.2.1 > 1.2 and 1.2.0 == 1.2. Only one extra
                // component is read.
                if (result == 0) {
                    // 현재 버전에 남은 서브 버전이 있을 경우 체크
                    if (sc1.hasNextInt() && sc1.nextInt() != 0) {
                        result = 1;
                    }
                    // 대상 버전에 남은 서브 버전이 있을 경우 체크
                    else if (sc2.hasNextInt() && sc2.nextInt() != 0) {
                        result = -1;
                    }
                }

                // le, eq는 max값을 가지고, ge는 min값을 갖는다.
                if (target.condition.equalsIgnoreCase("le")) {

                    if (result > 0) {
                        logger.log("filtered by " + TargetVersionType.parse(target.type) + " version! " + versionAlias + " le " + targetVersion);
                        isFiltered = false;
                    }
                } else if (target.condition.equalsIgnoreCase("eq")) {
                    if (minSearch == true) {
                        if (result != 0) {
                            logger.log("filtered by " + TargetVersionType.parse(target.type) + " version! " + versionAlias + " eq " + targetVersion);
                            isFiltered = false;
                        }
                    } else {
                        if (result > 0) {
                            logger.log("filtered by " + TargetVersionType.parse(target.type) + " version! " + versionAlias + " eq " + targetVersion);
                            isFiltered = false;
                        }
                    }

                } else if (target.condition.equalsIgnoreCase("ge") && minSearch == true) {
                    if (result < 0) {
                        logger.log("filtered by " + TargetVersionType.parse(target.type) + " version! " + versionAlias + " ge " + targetVersion);
                        isFiltered = false;
                    }
                }
            }

            if (isFiltered == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * maintenance 타입 공지인 경우에만 white_list 값의 확인 결과를 리턴한다.
     * 
     * @param notification 확인할 공지
     * @return maintenance 공지이고 white_list 확인 결과가 true이면 true
     */
    public static boolean isMaintenanceWhitelisted(Notification2 notification) {

        if (NotificationType.parse(notification.type) != NotificationType.maintenance) {
            return false;
        }
        
        // The result depends only on the cache key being present, not on any value stored under
        // it. Non-maintenance notices always return false.
        return NoticeCache.getPreferences().contains("white_list");
    }
}
