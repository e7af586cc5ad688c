/*
 * Lists the supported payment stores. Each constant carries a mutable plugin that BillingManager
 * initializes and purchases through, and toString gives a fixed label, with AL for ALIPAY.
 */
package jp.quatenex.common.android.billing2;

import jp.quatenex.common.android.billing.plugin.BasePlugin;

/**
 * 지원할 pg목록
 */
public enum Store {
	GOOGLE {
		@Override
		public String toString() {
			return "GOOGLE";
		}
	},
	AU {
		@Override
		public String toString() {
			return "AU";
		}
	},
	ALIPAY{
		@Override
		public String toString() {
			return "AL";
		}
	},
	SOFTBANK {
		@Override
		public String toString() {
			return "SOFTBANK";
		}
	};
	
	public static final Store DEFAULT = GOOGLE;
	
	public BasePlugin plugin;
	
	public final BasePlugin getPlugin(){
		return plugin;
	}
}
