package jp.quatenex.common.android.notice.util3;

/**
 * Fields are package-private so buildUrl can read them.
 */
public final class NameValuePair {

    String name;

    /**
     * Held unencoded; buildUrl encodes it.
     */
    String value;
    
    /**
     * コンストラクタ
     * 
     * @param name パラメータ名
     * @param value パラメータ値（未エンコード）
     */
    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
