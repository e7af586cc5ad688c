/*
 * Keeps notification state in three places: a static in-memory list, revision and timestamp values
 * in NoticeCache, and notice JSON rows in NotificationDbHelper. mergeNotices saves valid server
 * notices into the database, removes invalid ones, rebuilds the working list from every stored row
 * and records the revision only when all saves succeeded. getBannerNotices reads banner rows back
 * with a dpi-matched image URL and any cached image bytes, and checkBannerImages and
 * downloadBannerImages start downloads for banners that have no bytes yet. filterNotices applies
 * the display rules and deletes the notices the prioritizer skipped. Most public methods
 * synchronize on the class, so database and cache updates from different threads run one at a
 * time.
 */
package jp.quatenex.common.android.notice.notification.data;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.converter.NotificationJsonConverter;
import jp.quatenex.common.android.notice.model.NotificationListHolder;
import jp.quatenex.common.android.notice.notification.ImageDownloadTask;
import jp.quatenex.common.android.notice.notification.NotificationTrigger.TriggerType;
import jp.quatenex.common.android.notice.notification.db.NotificationDbHelper;
import jp.quatenex.common.android.notice.notification.db.NotificationDbHelper.NotificationRecord;
import jp.quatenex.common.android.notice.notification.filter.NoticeFilter;
import jp.quatenex.common.android.notice.notification.filter.NoticeFilter.FilterRule;
import jp.quatenex.common.android.notice.notification.filter.NoticeFilter.ImmediatelyFilter;
import jp.quatenex.common.android.notice.notification.filter.NoticeFilter.ShowingOptionFilter;
import jp.quatenex.common.android.notice.notification.filter.NoticePrioritizer;
import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.util2.NoticeCache;
import jp.quatenex.common.android.notice.util3.Logger;

import org.json.JSONException;

/**
 * notification 데이터 및 상태를 관리한다.
 * 
 */
public final class ServerTime2 {
	private static Logger log = new Logger("LAN-NDManager");

	/**
	 * Shared by every caller in the process; getNotices hands out this same list object, and
	 * setNotices swaps in the caller's list.
	 */
	private static List<Notification2> notices = new ArrayList<Notification2>();

	public synchronized static List<Notification2> getNotices() {
		return notices;
	}

	public synchronized static void setNotices(List<Notification2> notices) {
		ServerTime2.notices = notices;
	}

    /** revision 값 저장한다. */
    private synchronized static void saveLastRevision(long revision) {
    	// getLastRevision reads this key back, and NotificationRequest sends that value to the
    	// server.
    	NoticeCache.putLong("notice_last_revision", revision);
	}

    /** 서버 timestamp 값 저장 */
    public synchronized static void saveServerTimestamp(long serverTimestamp) {
    	NoticeCache.putLong("notice_server_timestamp", serverTimestamp);
	}

    /** 로컬 timestamp 값 저장 */
	public synchronized static void saveLocalTimestamp(long localTimestamp) {
		NoticeCache.putLong("notice_local_timestamp", localTimestamp);
	}

	/** revision 값을 return */
	public static long getLastRevision() {
		// 저장된 revision값을 불러온다 없을 경우 default 0
		return NoticeCache.getLong2("notice_last_revision", 0);
	}

	/** 저장된 서버 timestamp 값 */
	public static long getServerTimestamp() {
		// Gives 0 until a value is saved and again after clearAll, which clears the preferences.
		return NoticeCache.getLong2("notice_server_timestamp", 0);
	}

	/** 저장된 로컬 timestamp 값 */
	public static long getLocalTimestamp() {
		return NoticeCache.getLong2("notice_local_timestamp", 0);
	}

	/**
	 * 내부에 저장된 notice와 서버에서 받은 notice를 병합한다.
	 * 
	 * @param serverNotices
	 * @param revision
	 */
	public static synchronized List<Notification2> mergeNotices(List<Notification2> serverNotices, long revision) {
		// Each call builds its own helper over the SDK context, and mergeNotices must not be
		// called before that context is set.
		NotificationDbHelper notiPrefDB = new NotificationDbHelper(NoticeSdk.getContext());

	  	// 서버에서 가져온 정보 먼저 db에 저장
	  	JsonMapper<Notification2> mapper = new JsonMapper<Notification2>(new NotificationJsonConverter());
	  	List<Notification2> tempList = new ArrayList<Notification2>();
	  	// Starts true, so an empty server list still lets a nonzero revision be saved.
	  	boolean ret = true;
		for (Notification2 notiData2 : serverNotices) {
			// A notice that fails validation is removed from the database as well, so an older
			// stored copy with the same id is not read back below.
			if (NoticeFilter.isValidNotification(notiData2) == false) {
				notiPrefDB.deleteNotification(notiData2.id);
				continue;
			}
			tempList.add(notiData2);
			// If serialization throws, the notice stays in tempList but is not stored, and ret
			// keeps its value.
			try {
				// A failed save stops the loop: the remaining server notices are neither saved nor
				// added to tempList, and ret stays false so the revision below is not saved.
				ret = notiPrefDB.saveNotification(notiData2.id, mapper.toJsonString(notiData2), 0);
				if (ret == false) {
					"mergeToNotificationListInDB insertRet:".concat(String.valueOf(ret));
					log.checkError();
					break;
				}
			} catch (JSONException e) {
				// 별다른 오류 처리를 하지 않는다 계속 진행
				new StringBuilder("mergeToNotificationListInDB id:").append(notiData2.id);
				log.checkErrorEnabled();
			}
		}

		// 전체를 DB에서 읽어서 비교
		List<Notification2> workList = new ArrayList<Notification2>();
		// Reads every stored row, both the ones just saved and older ones the server no longer
		// sends.
		List<NotificationRecord> records = notiPrefDB.getAllNotifications();

		Logger.logThrowable("notification db size : " + records.size());
		for (NotificationRecord record : records) {
			try {
				// A row that maps to null is logged and left in the database, and it is not added
				// to workList.
				Notification2 notiData2 = mapper.fromJson(record.jsonData);
				if (notiData2 == null) {
					new StringBuilder("db data to notiData error JsonData : ").append(record.jsonData);
					log.checkError();
				} else {
					// 서버로부터 받은 리스트에 있으면 가져온다
					if (containsId(tempList, notiData2.id) == true) {
						workList.add(notiData2);
						continue;
					}
					// 서버 리스트에 없어도 유효한 notice면 가져온다
					if (NoticeFilter.isValidNotification(notiData2) == true) {
						workList.add(notiData2);
						continue;
					}
					// 서버에 없고 유효한 공지도 아니면 삭제
					notiPrefDB.deleteNotification(record.notificationId);
				}
			} catch (JSONException e) {
				// db를 읽은 정보에 error가 있을 경우 발생한다.
				// action은 없다 DB clear를 할수는 있다.
				log.checkErrorEnabled();
			}
		}

		// Example: revision 0, or any failed save, leaves the stored revision unchanged, so the
		// next request reports the old value again.
		if ((revision != 0) && (ret == true)) {
			log.checkError();
			saveLastRevision(revision);
		}


		// The list follows the order of the database rows, not the order of serverNotices.
		return workList;
	}
	
	/**
	 * Only rows of type banner2 or bannerlg are considered here. Invalid banners are deleted, and
	 * rows of other types are neither returned nor touched.
	 */
	public synchronized static List<Notification2> getBannerNotices() {
		NotificationDbHelper notiPrefDB = new NotificationDbHelper(NoticeSdk.getContext());
		JsonMapper<Notification2> mapper = new JsonMapper<Notification2>(new NotificationJsonConverter());
		List<Notification2> bannerNotifications = new ArrayList<Notification2>();

		// 전체를 DB에서 읽어서 비교
		List<NotificationRecord> records = notiPrefDB.getAllNotifications();
		Logger.logThrowable("getBannerNotificationListInDB");
		for (NotificationRecord record : records) {
			try {
				Notification2 notiData2 = mapper.fromJson(record.jsonData);
				if ((notiData2 != null) && 
					(NotificationType.parse(notiData2.type) == NotificationType.banner2 || NotificationType.parse(notiData2.type) == NotificationType.bannerlg)) {
					// 배너이면서 심사를 통과하면 대상
					if (NoticeFilter.isValidNotification(notiData2) == true) {
						
						bannerNotifications.add(notiData2);
						
						// dbHelper에서 해당 notice의 url이 존재하는지 체크한다.
						// 아직 받아지지 않았을수 있다. 
						String dpi = String.valueOf(NoticeSdk.getContext().getResources().getDisplayMetrics().densityDpi);
						// Maps density strings to image URLs. An exact match on the device
						// densityDpi wins, and otherwise the nearest key is used.
						HashMap<String, String> imageUrls = notiData2.dpi;
						String imageUrl;
						if (imageUrls != null && imageUrls.size() > 0) {
							imageUrl = imageUrls.get(dpi);
							if (imageUrl == null) {
								// 가장 가까운 dpi의 url을 사용한다.
								int macthingDpi = 0;
								int resoultion = 0;
								// Example: device 320 with keys 240 and 480 gives diffs 80 and
								// 160, so 240 is picked. On a tie the first key seen wins because
								// of the strict comparison, and HashMap iteration order decides
								// which key that is. A key that is not an integer throws
								// NumberFormatException, which the JSONException catch does not
								// handle.
								for (String key : imageUrls.keySet()) {
									
									if (macthingDpi == 0) {
										macthingDpi = Integer.parseInt(key);
										resoultion = Math.abs(Integer.parseInt(key) - Integer.parseInt(dpi));
									} else {
										int diff = Math.abs(Integer.parseInt(key) - Integer.parseInt(dpi));
										
										if (resoultion > diff) {
											resoultion = diff;
											macthingDpi = Integer.parseInt(key);
										}
									}
								}
								imageUrl = imageUrls.get(String.valueOf(macthingDpi));
							}
							// The chosen URL replaces contentUrl on the returned object, so
							// checkBannerImages downloads this density-specific image.
							notiData2.contentUrl = imageUrl;
						} else {
							// With no dpi map the notice's own contentUrl is used as the image
							// key.
							imageUrl = notiData2.contentUrl;
						}
						// Cached image bytes are looked up by URL. A null result means the image
						// is not stored yet, and data stays null.
						byte[] bannerImage = notiPrefDB.getImage(imageUrl);
						if(bannerImage != null){
							notiData2.data = bannerImage;
							Logger.logThrowable("bannerImg exist id : " + notiData2.id + notiData2.title);
						} else {
							Logger.logThrowable("bannerImg null id : " + notiData2.id+" "+notiData2.title);
						}
						// Skips the delete below for valid banners.
						continue;
					}

					// 유효한 공지가 아니면 삭제
					notiPrefDB.deleteNotification(record.notificationId);
				}
			} catch (JSONException e) {
				// db를 읽은 정보에 error가 있을 경우 발생한다.
				// action은 없다 DB clear를 할수는 있다.
				log.checkErrorEnabled();
			}
		}

		return bannerNotifications;

	}

	/**
	 * 배너공지 이미지 확인 처리
	 */
	public synchronized static void checkBannerImages() {

		// 배너공지체크 처리
		Logger.logThrowable("checkBannerImage");
		// Reuses getBannerNotices so only valid banners with a resolved contentUrl are checked,
		// and the nested synchronized call reenters the same class lock.
		List<Notification2> bannerNotices = getBannerNotices();
		for (Notification2 notice : bannerNotices) {

			if(notice.data == null){
				// One download is started per banner whose image bytes were not found in the
				// database.
				new ImageDownloadTask(notice.contentUrl, notice.id).execute(new Void[0]);
			} else {
				Logger.logThrowable("checkBannerImage image exist "+ notice.contentUrl);
			}
		}
		
	}

	/**
	 * 전달받은 배너공지 모두를 처리한다.
	 * 
	 * @param notices
	 */
	public synchronized static void downloadBannerImages(List<Notification2> notices) {
		// 배너공지체크 처리
		Logger.logThrowable("downloadBannerImage");
		for (Notification2 notice : notices) {
			// 배너공지가 아니면 넘어간다.
			if ((NotificationType.parse(notice.type) != NotificationType.banner2) && (NotificationType.parse(notice.type) != NotificationType.bannerlg)) {
				continue;
			}

			if(notice.data == null){
				new ImageDownloadTask(notice.contentUrl, notice.id).execute(new Void[0]);
			} else {
				Logger.logThrowable("downloadBannerImage image exist "+ notice.contentUrl);
			}
		}
	}

	/**
	 * 전달받은 notice 리스트에서 조건에 맞는 것만 골라내서 순서를 정렬한다.
	 */
	public synchronized static List<Notification2> filterNotices(List<Notification2> noticeList, NotificationListHolder result, TriggerType triggerType) {
		// 전체의 notification option 
		FilterRule rule = null;
		// Outside polling, the server's notificationTypes decide which notices may show.
		if (result.notificationTypes != null) {
			rule = new ShowingOptionFilter(result.notificationTypes);
		}
		// polling 동작의 경우 즉시 동작 하도록한다.
		if (triggerType == TriggerType.POLLING) {
			// Polling replaces any ShowingOptionFilter built above. Outside polling, rule stays
			// null when result.notificationTypes is null.
			rule = new ImmediatelyFilter(); 
		}

		// rule may be null here when there is no polling trigger and no notificationTypes.
		List<Notification2> filteredList = NoticeFilter.filterNotices(noticeList, rule);

		// 정리해야 할 notice를 삭제한다.
		NoticePrioritizer prioritizer = new NoticePrioritizer(filteredList);
		// Notices the prioritizer skips are deleted from the database, and only the sorted
		// survivors are returned.
		List<Notification2> deletedList = prioritizer.skippedUpdates;
		NotificationDbHelper dbHelper = new NotificationDbHelper(NoticeSdk.getContext());
		for (Notification2 notice : deletedList) {
			dbHelper.deleteNotification(notice.id);
		}

		return prioritizer.sortedNotices;
	}

	/**
	 * Linear scan by id, so mergeNotices costs about stored rows times server notices comparisons.
	 */
	private static boolean containsId(List<Notification2> notices, long id) {
		for (Notification2 notice : notices) {
			if (notice.id == id) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Clears every stored notice row and calls NoticeSdk.reset. It then empties the whole notice
	 * preferences file, which also clears the revision, timestamps and NoticeCache entries.
	 */
	public static void clearAll(){
		NotificationDbHelper dbHelper = new NotificationDbHelper(NoticeSdk.getContext());
		dbHelper.resetDatabase();
		
		
		NoticeSdk.reset();
		
		// notice cache 값 삭제
		SharedPreferences prf = NoticeCache.getPreferences();
		Editor edit = prf.edit();
		edit.clear();
		edit.commit();
		
	}
	
}
