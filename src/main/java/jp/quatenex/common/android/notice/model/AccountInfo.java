/*
 * Immutable holder for an account's three required identifiers and its optional phone number and
 * email.
 */
package jp.quatenex.common.android.notice.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.quatenex.common.android.notice.NoticeSdk;

public final class AccountInfo {

	public final String mid;
	public final String userHash;
	public final String udid;
	public final String phoneNumber;
	public final String email;

	public AccountInfo(@NonNull String mid, @NonNull String userHash, @NonNull String udid,
					   @Nullable String phoneNumber, @Nullable String email) {
		this.mid = mid;
		this.userHash = userHash;
		this.udid = udid;
		this.phoneNumber = phoneNumber;
		this.email = email;
	}

	@Override
	public final String toString() {

		// Field values are printed only when NoticeSdk.isDebug() is true. Otherwise Object's
		// default class-name-and-hash form is returned, which keeps the identifiers, phone number
		// and email out of any text built from toString.
		if (NoticeSdk.isDebug()) {
			return "mid:" + mid + "\n" + "userHash:" + userHash + "\n" +
					"udid:" + udid + "\n" + "phoneNumber:" + phoneNumber + "\n" + "email:" + email + "\n";
		}

		return super.toString();
	}
}
