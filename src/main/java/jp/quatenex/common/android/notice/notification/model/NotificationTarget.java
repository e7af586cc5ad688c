/*
 * Holds one target rule as three raw strings, type, condition and value; toString prints them in
 * brackets.
 */
package jp.quatenex.common.android.notice.notification.model;

public final class NotificationTarget {
    public String type;
    public String condition;
    public String value;

    @Override
    public final String toString() {
        return "[type : " + this.type + ", condition : " + this.condition + ", value : " + this.value + "]";
    }
}
