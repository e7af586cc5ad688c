/*
 * Request whose addCommonParams first lets the parent add its common parameters. It then adds two
 * parameters built from keyword and category parameters built from tags.
 */
package jp.quatenex.common.android.notice.board.request;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.request.NoticeDataGetter;
import jp.quatenex.common.android.notice.util3.ParamList;

/**
 * クエリリクエスト
 */
public final class QueryRequest<NewDocumentCount> extends NoticeDataGetter<NewDocumentCount> {

	public String keyword;

	public ArrayList<String> tags;

	@Override
	public final void addCommonParams(final ParamList params) {
		super.addCommonParams(params);

		// The new-term parameter and the timestamp parameter are both built from the same keyword
		// value.
		this.addNewTermParam(params, this.keyword);
		this.addTimestampParam(params, this.keyword);

		this.addLgCategoryParams(params, this.tags);
	}

}
