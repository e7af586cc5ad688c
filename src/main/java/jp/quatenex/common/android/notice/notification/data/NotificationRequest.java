package jp.quatenex.common.android.notice.notification.data;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.request.NoticeDataGetter;
import jp.quatenex.common.android.notice.util3.ParamList;

/**
 * notification 요청 parameter를 구성하는 class
 * 
 */
public final class NotificationRequest<UnifiedNoticesData> extends NoticeDataGetter<UnifiedNoticesData> {

	public String timestampKey;
	public ArrayList<String> termKeys;


	@Override
	public final void addCommonParams(ParamList paramList) {
		super.addCommonParams(paramList);


		// revision의 값 요청
		paramList.addParam("notificationLocalRv", ""+ServerTime2.getLastRevision());

		// async timpstamp값 add
		addTimestampParam(paramList, timestampKey, "noticeTimestamp");

		// new term 값 add
		addNewTermParam(paramList, timestampKey, "noticeNewTerm");
		

		// LG category 값 add
		addLgCategoryParams(paramList, termKeys);
	}


}
