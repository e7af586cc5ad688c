/*
 * Lists the two product kinds, each rendered by toString as the short code "inapp" or "subs".
 */
package jp.quatenex.common.android.billing.model2;

public enum ProductType {
	INAPP {
		@Override
		public final String toString() {
			return "inapp";
		}
	},
	SUBSCRIPTION {
		@Override
		public final String toString() {
			return "subs";
		}
	};
}
