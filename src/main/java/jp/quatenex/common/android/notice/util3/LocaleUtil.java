/*
 * Turns a Locale into a short language tag: the language code, with "in" rewritten to "id" and
 * Chinese given a script suffix chosen by country. A null locale or an empty language gives "".
 */
package jp.quatenex.common.android.notice.util3;

import java.util.Locale;

public final class LocaleUtil {


	
	/**
	 * 言語のコードを返す<br/>
	 * 中国語の場合、国が空またはCNならzh-Hans、それ以外はzh-Hantを返す。
	 * 
	 * @return 言語コード / 取得できないときはZeroLength文字列
	 */
	public static String getLocaleString(final Locale locale) {
		if (locale == null) {
			return "";
		}
		String langCode = locale.getLanguage();
		if (StringUtils.isEmpty(langCode)) {
			return "";
		}
		
		// インドネシア語: inをidに置き換える
		if ("in".equals(langCode)){
			langCode = "id";
		}

		String scriptcode = null;
		if ("zh".equals(langCode)) {
			final String country = locale.getCountry();
			// zh and zh_CN give "zh-Hans", while zh_TW, zh_HK or zh_SG give "zh-Hant", since only
			// an empty country or CN selects Hans.
			if (StringUtils.isEmpty(country) || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
				scriptcode = "Hans";
			} else {
				scriptcode = "Hant";
			}
		}

		if (StringUtils.isEmpty(langCode)) {
			return "";
		}

		final StringBuilder builder = new StringBuilder(10);
		builder.append(langCode);
		if (StringUtils.isNotEmpty(scriptcode)) {
			builder.append('-');
			builder.append(scriptcode);
		}
		// Other languages get no suffix and the country is never appended; e.g. en_US gives "en".
		return builder.toString();
	}

}
