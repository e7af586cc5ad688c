/*
 * Looks up localized UI strings by key from a strings.xml resource chosen by the SDK's country and
 * language settings. getString loads that file into a static map on first use and again whenever
 * those settings change. getPathFromLanguageCode maps a code to a resource path, and
 * openNoticeStream opens the file. When the map lacks a key, known keys get a fixed English text
 * and all other keys get a single space.
 */
package jp.quatenex.common.android.notice.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class NoticeStringLoader {

	/**
	 * Cached key-to-text map; null before the first successful load, or after a load that found no
	 * resource.
	 */
	static HashMap<String, String> strings = null;

	/**
	 * These two fields hold the settings of the last load stored crosswise: the field named
	 * country keeps the language, and the field named language keeps the country. The check in
	 * getString compares them the same way, so the two places must change together.
	 */
	static String country = "";
	static String language = "";
	final static Logger logger = new Logger("LAN-NoticeLanguage");

	private static InputStream openNoticeStream(String assetName) {
		String path = NoticeSdk.getResourcePath() + assetName;

		try {
			return NoticeSdk.getResourceAsStream(path);
		} catch (Exception e) {
			"getNoticeResourceAsStream ".concat(String.valueOf(path));
			logger.checkErrorEnabled();
			return null;
		}
	}

	private static String getPathFromLanguageCode(String language) {
		Logger.debug("getPathFromLanguageCode ".concat(String.valueOf(language)));

		// "en" maps to the default values folder, not to a values-en folder.
		if (language.equalsIgnoreCase("en")) {
			return "languages/values/strings.xml";
		}

		// Maps "zh-Hans", "zh-Hant" and "id" to the folder qualifiers "zh-rCN", "zh-rTW" and "in";
		// for example, "zh-Hant" yields "languages/values-zh-rTW/strings.xml". Only "id" is
		// compared case-sensitively.
		if (language.equalsIgnoreCase("zh-Hans")) {
			language = "zh-rCN";
		} else if (language.equalsIgnoreCase("zh-Hant")) {
			language = "zh-rTW";
		} else if (language.equals("id")) {
			language = "in";
		} else if (!(language.equalsIgnoreCase("ko")
				|| language.equalsIgnoreCase("ja")
				|| language.equalsIgnoreCase("es")
				|| language.equalsIgnoreCase("in")
				|| language.equalsIgnoreCase("th")
				|| language.equalsIgnoreCase("ar")
				|| language.equalsIgnoreCase("de"))) {
			// Any other code, such as "fr", yields an empty path, which tells getString to try the
			// next setting.
			language = "";
		}

		if (StringUtils.isNotEmpty(language)) {
			return "languages/values-" + language + "/strings.xml";
		}

		return "";
	}

	public static String getString(String key) {
		String language = NoticeSdk.getLanguage();
		String country = NoticeSdk.getCountry();
		
		// Reloads when nothing is cached or when either setting differs from the last load;
		// otherwise the cached map answers the key.
		if (strings == null || !country.equals(NoticeStringLoader.language) || !language.equals(NoticeStringLoader.country)) {
			try {
				// The country is tried first, then the language, then the default file. For
				// example, country "kr" with language "ja" gives
				// "languages/values-ja/strings.xml", because "kr" is not in the list.
				String path = getPathFromLanguageCode(NoticeSdk.getCountry());
				if (!StringUtils.isNotEmpty(path)) {
					path = getPathFromLanguageCode(NoticeSdk.getLanguage());
					if (!StringUtils.isNotEmpty(path)) {
						path = "languages/values/strings.xml";
					}
				}

				Logger.debug("getStringMapFromAsset ".concat(String.valueOf(path)));

				HashMap<String, String> map = null;

				InputStream stream = openNoticeStream(path);

				// A missing resource leaves map null. The settings are still recorded, but strings
				// stays null, so the next call tries to load again.
				if (stream == null) {
					Logger.debug("resource stream null");
				} else {
					map = new HashMap<String, String>();

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(stream, "UTF-8");

					String tagName = "";
					String tagAttrName = "";
					String tagAttrValue = "";

					// Walks the parser events. START_TAG remembers the tag and its "name"
					// attribute, and TEXT inside a string tag keeps the last non-empty text.
					// END_TAG stores the pair and clears all three values.
					while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							tagName = parser.getName();
							tagAttrName = parser.getAttributeValue(null, "name");
						} else if (parser.getEventType() == XmlPullParser.TEXT) {
							if (tagName.equals("string")) {
								String str = parser.getText();
								if (str != null && str.length() > 0)
									tagAttrValue = str;
							}
						} else if (parser.getEventType() == XmlPullParser.END_TAG) {
							if (tagAttrName.length() > 0) {
								// A literal backslash-n in the text becomes the platform line
								// separator. An element with no text stores "", because the value
								// was cleared at the previous end tag.
								map.put(tagAttrName, tagAttrValue.replace("\\n", System.getProperty("line.separator")));
							}

							tagName = "";
							tagAttrName = "";
							tagAttrValue = "";
						}

						parser.next();
					}

					stream.close();
				}

				// Reached only when no exception occurred. An IOException or parse error leaves
				// the previous map and settings in place, so the load is tried again on the next
				// call.
				strings = map;
				NoticeStringLoader.language = country;
				NoticeStringLoader.country = language;
			} catch (IOException e) {
				"setDefaultMap IOException ".concat(String.valueOf(country));
				logger.checkErrorEnabled();
			} catch (XmlPullParserException e) {
				"setDefaultMap XmlPullParserException ".concat(String.valueOf(country));
				logger.checkErrorEnabled();
			}
		}

		if (strings != null) {
			String string = strings.get(key);

			if (string != null) {
				return string;
			}
		}

		// Fallback English texts for keys missing from the loaded map or when no map is loaded.
		if (key.equals("ok")) {
			return "OK";
		}
		if (key.equals("close")) {
			return "Close";
		}
		if (key.equals("update")) {
			return "Update";
		}
		if (key.equals("terminate")) {
			return "End";
		}
		if (key.equals("do_not_show")) {
			return "Don't show again";
		}
		if (key.equals("go_link")) {
			return "Check now";
		}
		if (key.equals("later")) {
			return "Later";
		}
		if (key.equals("show_contents")) {
			return "view";
		}
		if (key.equals("board_title_notice")) {
			return "Notices";
		}
		if (key.equals("board_title_help")) {
			return "Help";
		}
		if (key.equals("board_title_terms_service")) {
			return "Terms of Service";
		}
		if (key.equals("board_title_legal_notice")) {
			return "legal notices";
		}

		// Unknown keys return a single space, not null and not "".
		return " ";
	}
}
