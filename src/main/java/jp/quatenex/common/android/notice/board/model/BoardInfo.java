/*
 * Mutable settings holder for a board. It is created empty or with a category, and its public
 * fields start from fixed defaults: list size 20, new-mark term 3, includeBody and pcView false,
 * an empty header title and header resource id 0. toString prints all seven fields.
 */
package jp.quatenex.common.android.notice.board.model;

/**
 * ボード情報
 */
public final class BoardInfo {

	public String category = "";

	public long listSize = 20;

	public boolean includeBody = false;

	public int newMarkTerm = 3;

	public boolean pcView = false;

	public String headerTitle = "";

	public int headerResId = 0;

	public BoardInfo() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param category カテゴリ
	 */
	public BoardInfo(final String category) {
		// Only the category is set here; every other field keeps its initializer default.
		this.category = category;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "BoardInfo [category=" + this.category + ", listSize=" + this.listSize + ", includeBody=" + this.includeBody + ", newMarkTerm=" + this.newMarkTerm + ", pcView=" + this.pcView + ", headerTitle=" + this.headerTitle + ", headerResId=" + this.headerResId + "]";
	}

}
