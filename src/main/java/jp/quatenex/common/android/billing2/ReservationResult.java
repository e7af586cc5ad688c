package jp.quatenex.common.android.billing2;

import java.util.Map;

/**
 * status starts at 99 and extras at null until a handler fills them, so check extras before use.
 */
public final class ReservationResult {

	/** 리저베이션 상태정보 */
	public int status = 99;
	
	/** 리저베이션 에러코드 */
	public String errorCode = "";

	/** 리저베이션 디버깅 메시지 */
	public String message = "";

	/**
	 * 리저베이션 결과에서 얻은 주문번호
	 */
	public String orderId = "";

	/** 확장 속성 */
	public Map<String, String> extras = null;

	public String confirmUrl = "";
	
	@Override
	public final String toString() {
		return "ReservationResult [status=" + status + ", message=" + message + ", errorCode=" + errorCode
				+ ", acmeOrderId=" + orderId + ", extras=" + extras + ", confrimUrl=" + confirmUrl + "]";
	}

}
