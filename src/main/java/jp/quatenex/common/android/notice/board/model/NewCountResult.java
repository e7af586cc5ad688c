/*
 * Result of a new-count query, holding a total, an optional per-category list and a checked flag.
 * Both classes print their fields through ObjectDumper, and BoardInfoJsonConverter fills and
 * serializes this class.
 */
package jp.quatenex.common.android.notice.board.model;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.util2.ObjectDumper;

/**
 * 新着数情報を表す結果データ
 */
public final class NewCountResult {

	/**
	 * 新着数
	 */
	public int newCount;

	/**
	 * カテゴリごとの新着数
	 */
	public ArrayList<CategoryCount> categoryCounts;

	/**
	 * データを取得済みかチェックする
	 */
	public boolean checked = false;

	/**
	 * One category's code and count; in JSON the count travels under the key "newCount", not
	 * "count".
	 */
	public static final class CategoryCount {
		public String categoryCode;

		public int count;

		@Override
		public String toString() {
			return ObjectDumper.dumpFields(this);
		}
	}

	@Override
	public String toString() {
		return ObjectDumper.dumpFields(this);
	}
}
