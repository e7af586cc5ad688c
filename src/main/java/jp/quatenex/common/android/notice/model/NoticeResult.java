/*
 * NoticeCallbackResult with an empty constructor and an error constructor; a successful value is
 * set through the inherited data field.
 */
package jp.quatenex.common.android.notice.model;

public final class NoticeResult<T> extends NoticeCallbackResult<T> {

	public NoticeResult() {
		super();
	}

	public NoticeResult(NoticeException noticeException) {
		super(noticeException);
	}

}
