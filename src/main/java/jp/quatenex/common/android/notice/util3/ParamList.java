/*
 * List of NameValuePair query parameters. addParam wraps an unencoded name and value, and
 * CustomSimpleHttpClient.buildUrl later encodes only the value.
 */
package jp.quatenex.common.android.notice.util3;

import java.util.ArrayList;

public final class ParamList extends ArrayList<NameValuePair> {

	public ParamList() {
	}

	// 初期容量10で生成する
	public ParamList(final byte ignored) {
		// The byte argument is never read; only the choice of this overload matters.
		super(10);
	}


	public void addParam(final String name, final String value) {
		this.add(new NameValuePair(name, value));
	}
}
